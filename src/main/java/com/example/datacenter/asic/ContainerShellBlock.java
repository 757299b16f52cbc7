package com.example.datacenter.asic;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * A wall block of the mining container. The core measures the box of shell and port blocks around
 * it and writes the {@link ContainerPart} look onto each one; placing or breaking a wall block
 * asks the nearby cores to measure again.
 */
public class ContainerShellBlock extends Block {

    private static final MapCodec<ContainerShellBlock> CODEC = simpleCodec(ContainerShellBlock::new);

    public ContainerShellBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(ContainerPart.FORMED, false)
                .setValue(ContainerPart.CORNER, ContainerPart.Corner.DOWN_POS)
                .setValue(ContainerPart.DIR, Direction.NORTH)
                .setValue(ContainerPart.POS, ContainerPart.Along.MID));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ContainerPart.FORMED, ContainerPart.CORNER, ContainerPart.DIR, ContainerPart.POS);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.onPlace(state, level, pos, oldState, moved);
        // The core's own look updates change only the state, not the block.
        if (!oldState.is(state.getBlock())) wallChanged(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (!state.is(newState.getBlock())) wallChanged(level, pos);
        super.onRemove(state, level, pos, newState, moved);
    }

    /**
     * Asks every core that this wall block could belong to for a new measurement: cores lie in
     * the same 2x2 cross-section, up to {@link MiningContainerBlockEntity#MAX_LENGTH} blocks
     * along either horizontal axis.
     */
    static void wallChanged(Level level, BlockPos pos) {
        if (level.isClientSide) return;
        int reach = MiningContainerBlockEntity.MAX_LENGTH;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int along = -reach; along <= reach; along++) {
            for (int across = -1; across <= 1; across++) {
                for (int dy = -1; dy <= 1; dy++) {
                    // Along X with Z across, then along Z with X across.
                    p.set(pos.getX() + along, pos.getY() + dy, pos.getZ() + across);
                    invalidateAt(level, p);
                    p.set(pos.getX() + across, pos.getY() + dy, pos.getZ() + along);
                    invalidateAt(level, p);
                }
            }
        }
    }

    private static void invalidateAt(Level level, BlockPos p) {
        if (level.isLoaded(p) && level.getBlockEntity(p) instanceof MiningContainerBlockEntity core) {
            core.invalidateStructure();
        }
    }
}
