package com.example.datacenter.rack;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A solid wall piece with a refrigerant line through it, along its {@link #AXIS} only. It keeps a
 * room sealed while the loop passes through the wall.
 */
public class RefrigerantWallSealBlock extends RotatedPillarBlock {

    public static final MapCodec<RefrigerantWallSealBlock> CODEC = simpleCodec(RefrigerantWallSealBlock::new);

    public RefrigerantWallSealBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends RotatedPillarBlock> codec() {
        return CODEC;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.onPlace(state, level, pos, oldState, moved);
        RefrigerantNetwork.changed();
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        super.onRemove(state, level, pos, newState, moved);
        RefrigerantNetwork.changed();
    }
}
