/*
 * Defines the packaged air conditioner as a MachineBlock whose AirConditionerBlockEntity cools the
 * sealed room in front and dumps heat behind.
 */
package com.example.datacenter.rack;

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
 * The packaged air conditioner: cools the room it stands in.
 */
public class AirConditionerBlock extends MachineBlock {

    private static final MapCodec<AirConditionerBlock> CODEC = simpleCodec(AirConditionerBlock::new);

    public AirConditionerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // One entity per block; it holds a small energy buffer and the cooled and exhaust room
        // lookups, rechecked every 100 ticks.
        return new AirConditionerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker helper is given no level, so it cannot choose a side. The entity's tick
        // returns at once on the client instead, leaving room heat to the server.
        return ticker(type, ModBlockEntities.AIR_CONDITIONER.get(), AirConditionerBlockEntity::tick);
    }
}
