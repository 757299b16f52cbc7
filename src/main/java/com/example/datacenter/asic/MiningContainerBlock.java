/*
 * Defines the mining container's core block as a machine block whose state carries its facing plus
 * the formed flag from ContainerPart, the same property the wall blocks carry. Each placed core
 * gets a MiningContainerBlockEntity. The ticker helper drives that entity through its tick method.
 * The entity's single inventory is the list that contents hands the shared machine code.
 */
package com.example.datacenter.asic;

import com.example.datacenter.machine.MachineBlock;
import com.example.datacenter.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import java.util.List;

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
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The mining container's core: the front corner of a 2x2 box of shell and port blocks that runs
 * 2 to 12 slices toward the back. Its front faces the placing player; the box extends behind it.
 * Breaking it drops the installed units.
 */
public class MiningContainerBlock extends MachineBlock {

    private static final MapCodec<MiningContainerBlock> CODEC = simpleCodec(MiningContainerBlock::new);

    public MiningContainerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ContainerPart.FORMED, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties are listed here because the constructor's setValue calls throw for any
        // property this definition lacks.
        builder.add(FACING, ContainerPart.FORMED);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MiningContainerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return ticker(type, ModBlockEntities.MINING_CONTAINER.get(), MiningContainerBlockEntity::tick);
    }

    @Override
    protected List<IItemHandler> contents(BlockEntity be) {
        // Any other kind of block entity yields an empty list, so nothing is collected from it.
        return be instanceof MiningContainerBlockEntity core ? List.of(core.getInventory()) : List.of();
    }
}
