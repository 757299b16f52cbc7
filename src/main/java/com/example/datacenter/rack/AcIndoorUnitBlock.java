package com.example.datacenter.rack;

import com.example.datacenter.machine.FacingBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The AC <b>evaporator</b>, the indoor half of a split system. It has no power and no logic of its
 * own: the outdoor unit on the same refrigerant loop cools the room this unit blows into
 * ({@code pos.relative(FACING)}).
 */
public class AcIndoorUnitBlock extends FacingBlock {

    public static final MapCodec<AcIndoorUnitBlock> CODEC = simpleCodec(AcIndoorUnitBlock::new);

    public AcIndoorUnitBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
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
