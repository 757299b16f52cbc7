/*
 * Ties the Salvage Bench block to its block entity through MachineBlock, which handles placing,
 * clicking and breaking. This class supplies the entity, a ticker that runs only on the server,
 * and the inventory to drop when the block goes.
 */
package com.example.datacenter.lifecycle;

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

/** The Salvage Bench: breaks rack components down into materials. */
public class SalvageBenchBlock extends MachineBlock {

    private static final MapCodec<SalvageBenchBlock> CODEC = simpleCodec(SalvageBenchBlock::new);

    public SalvageBenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SalvageBenchBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // serverTicker returns null on the client and for any other entity type, so
        // SalvageBenchBlockEntity.tick only runs on the server for this bench's own entity.
        return serverTicker(level, type, ModBlockEntities.SALVAGE_BENCH, SalvageBenchBlockEntity::tick);
    }

    @Override
    protected List<IItemHandler> contents(BlockEntity be) {
        // The one handler holds the input and all nine outputs, so breaking the bench drops the
        // waiting part and every finished material.
        return be instanceof SalvageBenchBlockEntity bench ? List.of(bench.getInventory()) : List.of();
    }
}
