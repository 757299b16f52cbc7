package com.example.datacenter.asic;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A wall block of the mining container with a socket: once the core binds it, cables, pipes and
 * hoppers reach the core's energy input, coolant loop and inventory through it.
 */
public class ContainerPortBlock extends ContainerShellBlock implements EntityBlock {

    private static final MapCodec<ContainerPortBlock> CODEC = simpleCodec(ContainerPortBlock::new);

    public ContainerPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ContainerPortBlockEntity(pos, state);
    }
}
