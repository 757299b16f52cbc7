/*
 * Registers the heat exchanger as a machine block. Its codec is built from the properties-only
 * constructor, and each placed block gets a HeatExchangerBlockEntity. The ticker passes the asked
 * entity type, the registered heat exchanger type and the entity's static tick to MachineBlock's
 * ticker helper.
 */
package com.example.datacenter.cooling;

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

/**
 * The heat exchanger: cools the hot water of a coolant loop back into water.
 */
public class HeatExchangerBlock extends MachineBlock {

    /**
     * simpleCodec reads and writes only the block properties; codec() returns this one instance.
     */
    private static final MapCodec<HeatExchangerBlock> CODEC = simpleCodec(HeatExchangerBlock::new);

    public HeatExchangerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HeatExchangerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The entity's tick returns at once on the client, so only the server side does any
        // cooling.
        return ticker(type, ModBlockEntities.HEAT_EXCHANGER.get(), HeatExchangerBlockEntity::tick);
    }
}
