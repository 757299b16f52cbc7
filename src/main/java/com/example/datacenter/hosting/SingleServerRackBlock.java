/*
 * A two-block-tall hosting stand. Placement is refused unless the block above can be replaced.
 * setPlacedBy then copies the placed state to the block above with UPPER set, so the pair shares
 * FACING and SERVER. Only the lower half gets a block entity and ticker, and controllerPos points
 * the upper half at it. Removing either half clears its partner, and showServer keeps the SERVER
 * flag equal on both halves.
 */
package com.example.datacenter.hosting;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

/**
 * A two-block-tall stand for a single server: the server shelf and the server cabinet. The
 * lower block holds the hosting block entity; the upper block is its second net port. The
 * block shows a server while bay 0 is filled.
 */
public class SingleServerRackBlock extends HostingRackBlock {

    public static final BooleanProperty UPPER = BooleanProperty.create("upper");
    public static final BooleanProperty SERVER = BooleanProperty.create("server");

    private static final MapCodec<SingleServerRackBlock> CODEC =
            simpleCodec(p -> new SingleServerRackBlock(p, false, CustomerClass.SMALL_BUSINESS));

    public SingleServerRackBlock(BlockBehaviour.Properties properties, boolean allowsColocation,
                                 CustomerClass maxCustomerClass) {
        super(properties, 1, allowsColocation, maxCustomerClass);
        // The default is the lower half, facing north, with no server shown.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(UPPER, false).setValue(SERVER, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, UPPER, SERVER);
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos above = context.getClickedPos().above();
        Level level = context.getLevel();
        // Both blocks must fit, or placement is cancelled.
        if (!level.isInWorldBounds(above) || !level.getBlockState(above).canBeReplaced(context)) return null;
        // super supplies FACING and leaves UPPER false, so the player always places the lower
        // half.
        return super.getStateForPlacement(context);
    }

    @Override
    public BlockPos controllerPos(BlockState state, BlockPos pos) {
        // The upper half answers with the position below, where the block entity lives. For
        // example, an upper half at y=65 gives y=64.
        return state.getValue(UPPER) ? pos.below() : pos;
    }

    @Override
    protected BlockEntityType<?> blockEntityType() {
        return SingleServerRacks.BLOCK_ENTITY.get();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Flag 3 updates neighbours and sends the change to clients. The upper state keeps FACING
        // and SERVER from the lower one.
        if (!level.isClientSide) {
            // The upper half exists before the rack is set up.
            level.setBlock(pos.above(), state.setValue(UPPER, true), 3);
        }
        super.setPlacedBy(level, pos, state, placer, stack);
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The upper half has no block entity, so callers must reach its data through
        // controllerPos.
        return state.getValue(UPPER) ? null : new HostingRackBlockEntity(SingleServerRacks.BLOCK_ENTITY.get(), pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // With no block entity there is nothing to tick in the upper half.
        return state.getValue(UPPER) ? null : super.getTicker(level, state, type);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        super.onRemove(state, level, pos, newState, moved);
        // This return matters when only the state changes, such as showServer toggling SERVER.
        // Without it, that setBlock would tear down the partner half.
        if (state.is(newState.getBlock()) || level.isClientSide) return;
        // Breaking either half takes the other with it.
        BlockPos other = state.getValue(UPPER) ? pos.below() : pos.above();
        BlockState there = level.getBlockState(other);
        // The neighbour must be the opposite half with the same facing, so a separate stand
        // stacked right next to this one is left alone. Clearing it runs its own onRemove, which
        // finds this position no longer holds the block and stops.
        if (there.is(this) && there.getValue(UPPER) != state.getValue(UPPER)
                && there.getValue(FACING) == state.getValue(FACING)) {
            level.setBlock(other, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /** Shows or hides the server on the stand (server side, when bay 0 changes). */
    public static void showServer(HostingRackBlockEntity be, boolean hasServer) {
        Level level = be.getLevel();
        if (level == null || level.isClientSide) return;
        BlockPos pos = be.getBlockPos();
        BlockState state = level.getBlockState(pos);
        // Returns early when the flag already matches, which avoids needless block updates.
        if (!(state.getBlock() instanceof SingleServerRackBlock) || state.getValue(SERVER) == hasServer) return;
        level.setBlock(pos, state.setValue(SERVER, hasServer), 3);
        BlockState upper = level.getBlockState(pos.above());
        // The lower half is set first. The block above is changed only if it is this stand's upper
        // half and differs.
        if (upper.is(state.getBlock()) && upper.getValue(UPPER) && upper.getValue(SERVER) != hasServer) {
            level.setBlock(pos.above(), upper.setValue(SERVER, hasServer), 3);
        }
    }
}
