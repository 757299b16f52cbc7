/*
 * Defines the grid connection cabinet as a MachineBlock whose state carries the facing plus a
 * three-value lamp. It builds a GridConnectionBlockEntity for each placed block and lets that
 * entity tick through MachineBlock's server ticker helper.
 */
package com.example.datacenter.power;

import com.example.datacenter.machine.MachineBlock;
import com.example.datacenter.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.Nullable;

/**
 * The grid connection cabinet. It bills its placer's wallet for what it delivers; its lamp
 * ({@link #STATE}) reads 0 idle, 1 delivering, 2 unpaid or grid outage.
 */
public class GridConnectionBlock extends MachineBlock {

    /**
     * Values outside 0 to 2 throw when set, so any new lamp meaning must widen this range.
     */
    public static final IntegerProperty STATE = IntegerProperty.create("state", 0, 2);

    private static final MapCodec<GridConnectionBlock> CODEC = simpleCodec(GridConnectionBlock::new);

    public GridConnectionBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Setting STATE here only works because createBlockStateDefinition added it; the stock
        // facing is north and the lamp starts idle.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(STATE, 0));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Calling super first keeps the parent's facing property. The state definition is built
        // inside the Block constructor, before this class's instance fields exist, which is why
        // STATE has to be a static constant.
        builder.add(STATE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GridConnectionBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.GRID_CONNECTION, GridConnectionBlockEntity::tick);
    }
}
