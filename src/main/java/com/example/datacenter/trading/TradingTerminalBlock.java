/*
 * Defines the trading terminal block: a machine block that its codec rebuilds from block
 * properties alone, and that gives each placed block a fresh TradingTerminalBlockEntity, which is
 * what opens the trading menu.
 */
package com.example.datacenter.trading;

import com.example.datacenter.machine.MachineBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;


/**
 * The trading terminal, where mined coins are sold for USD.
 */
public class TradingTerminalBlock extends MachineBlock {

    /**
     * simpleCodec needs only the properties constructor, so the block keeps no other serialised
     * fields.
     */
    private static final MapCodec<TradingTerminalBlock> CODEC = simpleCodec(TradingTerminalBlock::new);

    public TradingTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TradingTerminalBlockEntity(pos, state);
    }
}
