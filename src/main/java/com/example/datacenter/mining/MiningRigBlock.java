/*
 * Declares the mining rig block, which creates a MiningRigBlockEntity wherever it is placed, takes
 * its server ticker from the MachineBlock helper keyed to the registered mining rig type, and
 * reports the rig's item handlers through contents(). The constructor, codec and ticker only wire
 * the rig into the shared machine behaviour.
 */
package com.example.datacenter.mining;

import com.example.datacenter.machine.MachineBlock;
import com.example.datacenter.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The mining rig: a GPU/CPU miner that pays its owner in coin. Drops its cards and fans when broken.
 */
public class MiningRigBlock extends MachineBlock {

    /**
     * Built once from the properties constructor and returned by codec(), so every call yields the
     * same instance.
     */
    private static final MapCodec<MiningRigBlock> CODEC = simpleCodec(MiningRigBlock::new);

    public MiningRigBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MiningRigBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return ticker(type, ModBlockEntities.MINING_RIG.get(), MiningRigBlockEntity::tick);
    }

    @Override
    protected List<IItemHandler> contents(BlockEntity be) {
        // Yields the main inventory first, then the fan bay; any other block entity yields an
        // empty list.
        return be instanceof MiningRigBlockEntity machine ? List.of(machine.getInventory(), machine.getFanBay()) : List.of();
    }
}
