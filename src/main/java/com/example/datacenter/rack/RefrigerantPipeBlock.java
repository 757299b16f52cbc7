/*
 * A pipe block whose six side properties record whether it links toward each neighbour. Placement
 * computes all six sides from the neighbours, and each neighbour update recomputes the one side
 * facing it. Linking, placing or removing a pipe calls RefrigerantNetwork.changed() so the network
 * is refreshed.
 */
package com.example.datacenter.rack;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * A refrigerant line. It links to other lines, to wall seals lying along the link, and to indoor
 * and outdoor AC units; {@link RefrigerantNetwork} follows the links.
 */
public class RefrigerantPipeBlock extends PipeBlock {

    public static final MapCodec<RefrigerantPipeBlock> CODEC = simpleCodec(RefrigerantPipeBlock::new);

    public RefrigerantPipeBlock(BlockBehaviour.Properties properties) {
        // The first argument is the core's half-width for PipeBlock's shapes: 0.1875, or 3/16 of a
        // block.
        super(0.1875f, properties);
        // Every side starts unlinked; getStateForPlacement then sets the sides that have something
        // to link to.
        registerDefaultState(stateDefinition.any()
                .setValue(NORTH, false).setValue(EAST, false).setValue(SOUTH, false)
                .setValue(WEST, false).setValue(UP, false).setValue(DOWN, false));
    }

    @Override
    protected MapCodec<? extends PipeBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All six direction properties must be registered here, or setting them in the constructor
        // and connections() would throw.
        builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return connections(context.getLevel(), context.getClickedPos());
    }

    /** The state with every side linked that has something to link to. */
    private BlockState connections(BlockGetter level, BlockPos pos) {
        BlockState state = defaultBlockState();
        for (Direction dir : Direction.values()) {
            // Each side's value is worked out on its own from the block in that direction.
            state = state.setValue(PROPERTY_BY_DIRECTION.get(dir),
                    connectsTo(level.getBlockState(pos.relative(dir)), dir));
        }
        return state;
    }

    /** Whether a line links toward {@code neighbour}, which lies in direction {@code dir}. */
    private static boolean connectsTo(BlockState neighbour, Direction dir) {
        Block block = neighbour.getBlock();
        if (block instanceof RefrigerantPipeBlock) return true;
        if (block instanceof RefrigerantWallSealBlock) {
            // A wall seal links only along its axis. A seal with X axis links to a pipe east or
            // west of it (direction axis X), but not to a pipe north of it.
            return neighbour.getValue(RotatedPillarBlock.AXIS) == dir.getAxis();
        }
        return block instanceof AcIndoorUnitBlock || block instanceof AcOutdoorUnitBlock;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbourState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        boolean link = connectsTo(neighbourState, direction);
        // Only a side whose link actually flips signals the network; other neighbour updates
        // return the state unchanged.
        if (state.getValue(PROPERTY_BY_DIRECTION.get(direction)) != link) {
            // A link made or broken changes the loop.
            RefrigerantNetwork.changed();
            return state.setValue(PROPERTY_BY_DIRECTION.get(direction), link);
        }
        return state;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        // The parent handling runs first; the network is signalled after it.
        super.onPlace(state, level, pos, oldState, moved);
        RefrigerantNetwork.changed();
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        super.onRemove(state, level, pos, newState, moved);
        RefrigerantNetwork.changed();
    }
}
