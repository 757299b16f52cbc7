/*
 * Places the technician's bench as a block. Each block gets a WorkstationBlockEntity, ticked
 * through serverTicker with its tick method. When the block is removed, the block entity drops its
 * shelf and picked parts and dismisses its technician.
 */
package com.example.datacenter.staff;

import com.example.datacenter.machine.MachineBlock;
import com.example.datacenter.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The technician's workstation: faces into the room its technician serves. */
public class WorkstationBlock extends MachineBlock {

    /**
     * simpleCodec rebuilds the block from its properties alone, which is all the constructor
     * takes.
     */
    private static final MapCodec<WorkstationBlock> CODEC = simpleCodec(WorkstationBlock::new);

    public WorkstationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WorkstationBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.WORKSTATION, WorkstationBlockEntity::tick);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only when the block itself goes, not on a state change.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof WorkstationBlockEntity be) {
            // This runs while the block entity still exists; super.onRemove comes after it,
            // because that call removes the block entity and its shelf contents would be lost.
            be.dropAndDismiss(level, pos);
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
