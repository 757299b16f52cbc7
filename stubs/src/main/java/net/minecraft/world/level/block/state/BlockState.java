// Stand-in for Minecraft's BlockState: one property combination of a block, answering for it.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    private BlockBehaviour b() {
        return owner;
    }

    public Block getBlock() {
        return owner;
    }

    public Holder<Block> getBlockHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(owner);
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return getBlockHolder().is(tag);
    }

    public boolean isAir() {
        return b().properties.isAir;
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public boolean canOcclude() {
        return b().properties.canOcclude;
    }

    /** A full, occluding cube. */
    public boolean isSolidRender() {
        // This compares the shape by reference with Shapes.block(), using a null level, so an
        // equal full cube built elsewhere counts as not solid; Minecraft instead checks that the
        // occlusion shape fills the block.
        return canOcclude() && getShape(null, BlockPos.ZERO) == net.minecraft.world.phys.shapes.Shapes.block();
    }

    /** Whether entities are stopped by this block. */
    public boolean blocksMotion() {
        // Here any colliding block that is not air counts; Minecraft's version requires the state
        // to be solid and excludes cobweb and bamboo sapling.
        return b().hasCollision && !isAir();
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return b().getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return b().getCollisionShape(this, level, pos, context);
    }

    /** Whether the face on {@code side} is a full solid square. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction side) {
        return !isAir() && Block.isFaceFull(getCollisionShape(level, pos), side);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return b().canSurvive(this, level, pos);
    }

    public boolean canBeReplaced(BlockPlaceContext context) {
        return b().canBeReplaced(this, context);
    }

    public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level,
                                  BlockPos pos, BlockPos neighborPos) {
        return b().updateShape(this, direction, neighborState, level, pos, neighborPos);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        b().onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        b().onRemove(this, level, pos, newState, movedByPiston);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                      boolean movedByPiston) {
        b().neighborChanged(this, level, pos, neighborBlock, neighborPos, movedByPiston);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return b().useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand,
                                           BlockHitResult hitResult) {
        return b().useItemOn(stack, this, level, hitResult.getBlockPos(), player, hand, hitResult);
    }

    public boolean hasAnalogOutputSignal() {
        return b().hasAnalogOutputSignal(this);
    }

    public int getAnalogOutputSignal(Level level, BlockPos pos) {
        return b().getAnalogOutputSignal(this, level, pos);
    }
}
