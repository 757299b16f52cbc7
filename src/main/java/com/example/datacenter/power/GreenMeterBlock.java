/*
 * Defines the green meter as a facing block with a block entity. The entity reads FACING from the
 * live state on each lookup and forwards energy offered at its other faces to the block in front.
 */
package com.example.datacenter.power;

import com.example.datacenter.machine.FacingBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The green meter: sits in a power line and passes what its back receives out of its front. */
public class GreenMeterBlock extends FacingBlock implements EntityBlock {

    private static final MapCodec<GreenMeterBlock> CODEC = simpleCodec(GreenMeterBlock::new);

    public GreenMeterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed meter gets its own entity, which keeps no energy of its own and only relays.
        return new GreenMeterBlockEntity(pos, state);
    }
}
