package com.example.datacenter.synthesizer;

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
 * The synthesizer: turns compute into items. Its {@link SynthesizerTier} sets how many jobs the
 * block entity runs, so every block entity of this block is built with the block's tier.
 */
public class SynthesizerBlock extends MachineBlock {

    /** A map codec rebuilds only the properties, so a codec-built block is the basic model. */
    private static final MapCodec<SynthesizerBlock> CODEC =
            simpleCodec(p -> new SynthesizerBlock(p, SynthesizerTier.BASIC));

    private final SynthesizerTier tier;

    public SynthesizerBlock(BlockBehaviour.Properties properties, SynthesizerTier tier) {
        super(properties);
        this.tier = tier;
    }

    public SynthesizerTier getTier() {
        return tier;
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SynthesizerBlockEntity(pos, state, tier);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return ticker(type, ModBlockEntities.SYNTHESIZER.get(), SynthesizerBlockEntity::tick);
    }

    @Override
    protected List<IItemHandler> contents(BlockEntity be) {
        return be instanceof SynthesizerBlockEntity machine ? List.of(machine.getInventory()) : List.of();
    }
}
