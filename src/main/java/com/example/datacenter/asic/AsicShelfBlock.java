/*
 * Defines a horizontal shelf block that holds ASIC miner items in a fixed number of bays and
 * leaves storage, power and mining to its block entity. A click is resolved to a bay by bayAt,
 * which maps the hit point back into the block's unrotated frame and tests it against the boxes
 * from AsicShelfLayout. With a miner in hand, useItemOn mounts one unit in that bay; with an empty
 * hand, useWithoutItem either opens the menu or takes the unit out. Both look up the block entity
 * through controllerPos, and partOffset shifts the hit within the layout. Breaking the block
 * spills the inventory, and on the server the placer is recorded as owner.
 */
package com.example.datacenter.asic;

import com.example.datacenter.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A horizontal shelf with a number of bays (2 by default) for air-cooled ASIC
 * miners. Right-click a bay with a miner to mount it; right-click an occupied
 * bay to take the unit back; sneak-click or click an empty bay to open the menu.
 */
public class AsicShelfBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * The codec always builds a two-bay shelf, whatever bay count the registered instance uses.
     */
    private static final MapCodec<AsicShelfBlock> CODEC =
            simpleCodec(props -> new AsicShelfBlock(props, 2));

    /**
     * Bay count, passed to each block entity this block creates, to AsicShelfLayout.bays for hit
     * testing, and into tooltip and rejection-message arguments.
     */
    private final int bays;

    public AsicShelfBlock(BlockBehaviour.Properties props, int bays) {
        super(props);
        this.bays = bays;
        // North is only the default; getStateForPlacement sets the real facing when the block is
        // placed.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /**
     * Offset of this block's part within the bay layout, in pixels, in the
     * block's own frame. The base shelf has none; subclasses override it.
     */
    protected float[] partOffset(BlockState state) {
        // A new {x, y} pair in pixels, 0 to 16 across a block; bayAt adds off[0] to the hit's x
        // and off[1] to its y before matching boxes.
        return new float[] { 0, 0 };
    }

    public boolean takesFullSize() {
        // Only chooses the tooltip line; whether a unit is actually accepted is decided by
        // AsicShelfBlockEntity.accepts.
        return this.bays <= 2;
    }

    public int getBays() {
        return this.bays;
    }

    /** Where the block entity that owns this block lives; for the base shelf, the block itself. */
    public BlockPos controllerPos(BlockState state, BlockPos pos) {
        return pos;
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Face the player so the bays point back at them.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable net.minecraft.world.entity.LivingEntity placer, net.minecraft.world.item.ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The owner is set only on the server and only if the block entity is already present;
        // setChanged marks it for saving.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AsicShelfBlockEntity be) {
            be.getOwner().setFrom(placer);
            be.setChanged();
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The block entity gets the same bay count, so its inventory has one slot per bay.
        return new AsicShelfBlockEntity(pos, state, this.bays);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                    BlockEntityType<T> type) {
        // Only the ASIC_SHELF type gets a ticker; the lambda's cast of be relies on that type
        // check.
        return type == ModBlockEntities.ASIC_SHELF.get()
                ? castTicker((lvl, pos, st, be) -> AsicShelfBlockEntity.tick(lvl, pos, st, (AsicShelfBlockEntity) be))
                : null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity> BlockEntityTicker<T> castTicker(BlockEntityTicker<AsicShelfBlockEntity> ticker) {
        // Unchecked generic cast, sound only because getTicker compares the type first.
        return (BlockEntityTicker<T>) ticker;
    }

    /**
     * Which bay was hit, -1 if none. The hit is mapped back into the block's
     * own frame and matched against the bay boxes from {@link AsicShelfLayout}.
     */
    public int bayAt(BlockState state, BlockHitResult hit) {
        // Subtracting the block's lower corner gives a position inside the block; clamping pulls
        // hits that land a hair past a face back into 0..1.
        Vec3 local = hit.getLocation().subtract(Vec3.atLowerCornerOf(hit.getBlockPos()));
        double x = Math.clamp(local.x, 0, 1);
        double y = Math.clamp(local.y, 0, 1);
        double z = Math.clamp(local.z, 0, 1);

        // Undo the facing so the hit is read in the block's own frame.
        double fx;
        double fz;
        // Rotates the hit back to the north-facing frame; for example, facing EAST, a hit at x
        // 0.9, z 0.25 becomes fx 0.25, fz 0.1.
        switch (state.getValue(FACING)) {
            case SOUTH -> { fx = 1 - x; fz = 1 - z; }
            case EAST -> { fx = z; fz = 1 - x; }
            case WEST -> { fx = 1 - z; fz = x; }
            default -> { fx = x; fz = z; }
        }
        // This block's part of the map.
        float[] off = partOffset(state);
        // Converts to pixels: fx 0.5 becomes 8, plus the part offset; z gets no offset.
        float bx = (float) (fx * 16) + off[0];
        float by = (float) (y * 16) + off[1];
        float bz = (float) (fz * 16);

        float[][] boxes = AsicShelfLayout.bays(this.bays);
        for (int i = 0; i < boxes.length; i++) {
            float[] b = boxes[i];
            // Each box is read as min x, y, z then max x, y, z; the z minimum is relaxed by one
            // pixel so hits just short of a box still count, and the first matching box wins.
            if (bx >= b[0] && bx <= b[3]
                    && by >= b[1] && by <= b[4]
                    && bz >= b[2] - 1f && bz <= b[5]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack held, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Items that are not miners fall through to the empty-hand handling in useWithoutItem.
        if (!(held.getItem() instanceof AsicMinerBlockItem item)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!(level.getBlockEntity(controllerPos(state, pos)) instanceof AsicShelfBlockEntity be)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        int bay = bayAt(state, hit);
        if (bay < 0) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client stops here once a bay is hit; every inventory change happens on the server.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;

        // An occupied bay consumes the click without mounting anything.
        if (!be.getInventory().getStackInSlot(bay).isEmpty()) {
            player.displayClientMessage(Component.translatable("message.datacenter.shelf_bay_occupied"), true);
            return ItemInteractionResult.SUCCESS;
        }
        // Liquid-cooled units get the no-hydro message and anything else rejected gets the too-big
        // one; both receive the item name and bay count.
        if (!be.accepts(held)) {
            String key = item.getSpec().liquidCooled()
                    ? "message.datacenter.shelf_no_hydro"
                    : "message.datacenter.shelf_too_big";
            player.displayClientMessage(Component.translatable(key, held.getHoverName(), this.bays), true);
            return ItemInteractionResult.SUCCESS;
        }
        // setStackInSlot does not run the handler's isItemValid, which is why accepts is checked
        // above. Only one item goes in, creative players keep their stack, and the handler's
        // change callback recomputes the load.
        be.getInventory().setStackInSlot(bay, held.copyWithCount(1));
        if (!player.getAbilities().instabuild) held.shrink(1);
        // A null player makes the sound play for everyone nearby, the clicker included.
        level.playSound(null, be.getBlockPos(), SoundType.METAL.getPlaceSound(), SoundSource.BLOCKS, 0.8f, 1.1f);
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level.getBlockEntity(controllerPos(state, pos)) instanceof AsicShelfBlockEntity be)) {
            return InteractionResult.PASS;
        }
        int bay = bayAt(state, hit);
        // The menu opens when sneaking, when no bay was hit, or when the hit bay is empty.
        // Checking bay < 0 first keeps getStackInSlot from seeing -1.
        boolean open = player.isSecondaryUseActive() || bay < 0
                || be.getInventory().getStackInSlot(bay).isEmpty();
        if (open) {
            if (!level.isClientSide) {
                // The block entity's position goes along with the menu so the client side can find
                // the shelf.
                player.openMenu(be, be.getBlockPos());
            }
            return InteractionResult.SUCCESS;
        }
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Take the unit out.
        net.minecraft.world.item.ItemStack stack = be.getInventory().getStackInSlot(bay);
        be.getInventory().setStackInSlot(bay, net.minecraft.world.item.ItemStack.EMPTY);
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
        level.playSound(null, be.getBlockPos(), SoundType.METAL.getBreakSound(), SoundSource.BLOCKS, 0.8f, 1.2f);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Spills only when the block itself changes, not on a mere state change, and runs before
        // super.onRemove, which removes the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof AsicShelfBlockEntity shelf) {
            for (int i = 0; i < shelf.getInventory().getSlots(); i++) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(),
                        shelf.getInventory().getStackInSlot(i));
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    public void appendHoverText(net.minecraft.world.item.ItemStack stack, Item.TooltipContext ctx,
                                List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, ctx, tooltip, flag);
        // Shows the bay count, then whether any unit size or only small units fit.
        tooltip.add(Component.translatable("tooltip.datacenter.shelf_bays", this.bays)
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(takesFullSize()
                        ? "tooltip.datacenter.shelf_takes_any" : "tooltip.datacenter.shelf_takes_small")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
