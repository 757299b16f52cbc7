/*
 * Declares the compute control rod, a horizontally facing machine block whose state lives in a
 * ComputeControlRodBlockEntity made for each placed block and ticked through the block-entity type
 * held in NuclearScienceIntegrationRegistry.
 */
package com.example.datacenter.nuclearscienceintegration;

import com.example.datacenter.machine.MachineBlock;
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

/**
 * The compute control rod: belongs to whoever placed it (or first uses it); it has no screen.
 */
public class ComputeControlRodBlock extends MachineBlock {

    /**
     * Rebuilds the block from its properties alone, since it has no other fields to encode.
     */
    private static final MapCodec<ComputeControlRodBlock> CODEC = simpleCodec(ComputeControlRodBlock::new);

    public ComputeControlRodBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ComputeControlRodBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The registry's block-entity holder is read here, so this only works after
        // NuclearScienceIntegrationRegistry has been registered, which happens only with Nuclear
        // Science loaded.
        return ticker(type, NuclearScienceIntegrationRegistry.BLOCK_ENTITY.get(), ComputeControlRodBlockEntity::tick);
    }
}
