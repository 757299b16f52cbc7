/*
 * Builds a six-block rack shelf laid out two wide and three tall, where each block's PART records
 * its grid cell and only part 0 carries the block entity. Placement first checks that the five
 * other cells are free. setPlacedBy then fills those cells with their part numbers before the
 * parent's controller setup runs. Any block finds the controller through controllerPos, and
 * removing any one block clears the rest of its group.
 */
package com.example.datacenter.asic;

import com.mojang.serialization.MapCodec;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A 12-bay rack shelf spanning a 2-wide × 3-tall block group. Parts are
 * numbered left→right, bottom→top:
 * <pre>4 5
 * 2 3
 * 0 1</pre>
 * Part 0 is the controller and holds the block entity.
 */
public class AsicRackShelfBlock extends AsicShelfBlock {

    public static final int BAYS = 12;
    /** Block-group grid index: part = column + 2 * row. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 5);

    private static final MapCodec<AsicRackShelfBlock> CODEC = simpleCodec(AsicRackShelfBlock::new);

    public AsicRackShelfBlock(BlockBehaviour.Properties properties) {
        super(properties, BAYS);
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, 0));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    @Override
    public boolean takesFullSize() {
        return true;
    }

    /** The grid's column growth axis: the viewer's right when looking at the front. */
    private static Direction right(Direction facing) {
        // For facing NORTH this gives WEST, so column 1 lies one block west of the controller.
        return facing.getCounterClockWise();
    }

    private static BlockPos partPos(BlockPos controller, Direction facing, int part) {
        // Inverse of controllerPos: the column is part % 2 and the row is part / 2, so part 5 is
        // one step right and two up from the controller.
        return controller.relative(right(facing), part % 2).above(part / 2);
    }

    @Override
    public BlockPos controllerPos(BlockState state, BlockPos pos) {
        int part = state.getValue(PART);
        // Steps back from this block, one to the left if it sits in column 1 and then down by its
        // row. For example, part 3 facing NORTH resolves to the block one east and one below.
        return pos.relative(right(state.getValue(FACING)).getOpposite(), part % 2).below(part / 2);
    }

    @Override
    protected float[] partOffset(BlockState state) {
        int part = state.getValue(PART);
        // Pixel offset of this part from the controller as {horizontal, vertical}: column 1 shifts
        // by -16 and each row by +16, so part 3 gives {-16, 16} and part 0 gives {0, 0}.
        return new float[]{-16 * (part % 2), 16 * (part / 2)};
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection().getOpposite();
        Level level = context.getLevel();
        BlockPos origin = context.getClickedPos();
        // Only parts 1 to 5 are checked, because the clicked cell is the one being placed into.
        // Any cell outside world bounds or holding a block that cannot be replaced cancels the
        // placement with null.
        for (int part = 1; part < 6; part++) {
            BlockPos pos = partPos(origin, facing, part);
            if (!level.isInWorldBounds(pos) || !level.getBlockState(pos).canBeReplaced(context)) return null;
        }
        return defaultBlockState().setValue(FACING, facing).setValue(PART, 0);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (!level.isClientSide) {
            Direction facing = state.getValue(FACING);
            for (int part = 1; part < 6; part++) {
                // Each extra part copies the controller's state, so facing matches and only PART
                // differs. Flag 3 updates neighbours and sends the change to clients.
                level.setBlock(partPos(pos, facing, part), state.setValue(PART, part), 3);
            }
        }
        super.setPlacedBy(level, pos, state, placer, stack); // controller setup, on part 0
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Parts 1 to 5 have no block entity of their own; callers reach the shared one through
        // controllerOf.
        return state.getValue(PART) == 0 ? super.newBlockEntity(pos, state) : null;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        // Stops when the block stays a rack shelf and only its state changes, so a state update
        // does not tear down the group. Removal also runs on the server only.
        if (state.is(newState.getBlock()) || level.isClientSide) return;
        Direction facing = state.getValue(FACING);
        BlockPos controller = controllerPos(state, pos); // recovered from this block's part
        for (int part = 0; part < 6; part++) {
            BlockPos sub = partPos(controller, facing, part);
            BlockState there = level.getBlockState(sub);
            // A cell is cleared only if it is this block type with the same facing and the part
            // number expected at that spot, so an adjoining group is left alone. Setting a cell to
            // air runs onRemove for that cell as well. Cells already cleared no longer match and
            // are passed over.
            if (!sub.equals(pos) && there.is(this) && there.getValue(FACING) == facing && there.getValue(PART) == part) {
                level.setBlock(sub, Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.datacenter.rack_shelf_size").withStyle(ChatFormatting.DARK_GRAY));
    }

    /** The controller block entity of the shelf group this block belongs to, or null. */
    @Nullable
    public static AsicShelfBlockEntity controllerOf(Level level, BlockPos pos, BlockState state) {
        // Returns null for blocks that are not shelves, or when no shelf block entity sits at the
        // controller cell.
        if (!(state.getBlock() instanceof AsicShelfBlock shelf)) return null;
        return level.getBlockEntity(shelf.controllerPos(state, pos)) instanceof AsicShelfBlockEntity shelfEntity
                ? shelfEntity : null;
    }
}
