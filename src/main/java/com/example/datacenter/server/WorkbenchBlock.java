/*
 * Declares the workbench block on top of MachineBlock, supplying its codec, its block entity and
 * the item handlers the base class works through. contents hands over the one server slot of a
 * WorkbenchBlockEntity, whose item carries the fitted parts.
 */
package com.example.datacenter.server;

import com.example.datacenter.machine.MachineBlock;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;


/**
 * The workbench, where a server is assembled from parts. Drops the server on its bench when broken.
 */
public class WorkbenchBlock extends MachineBlock {

    /**
     * simpleCodec builds from the properties-only constructor, so the block has no extra
     * serialized fields.
     */
    private static final MapCodec<WorkbenchBlock> CODEC = simpleCodec(WorkbenchBlock::new);

    public WorkbenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WorkbenchBlockEntity(pos, state);
    }

    /**
     * The type test means a missing or foreign block entity yields an empty list instead of
     * failing.
     */
    @Override
    protected List<IItemHandler> contents(BlockEntity be) {
        return be instanceof WorkbenchBlockEntity machine ? List.of(machine.getServerSlot()) : List.of();
    }
}
