package com.example.datacenter.simulation;

import com.example.datacenter.machine.MachineBlock;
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

/**
 * A simulation console: the simulator and each of the fixed-program sims (miner, radiation,
 * animal farm, mob farm, nether, end, terrain). They differ only in their block entity, which the
 * block is built with; all tick through {@link SimulationBlockEntity#tick}.
 */
public class SimulationBlock extends MachineBlock {

    /** A map codec rebuilds only the properties, so a codec-built console is the simulator. */
    private static final MapCodec<SimulationBlock> CODEC =
            simpleCodec(p -> new SimulationBlock(p, SimulatorBlockEntity::new));

    private final BlockEntityType.BlockEntitySupplier<? extends SimulationBlockEntity> factory;

    public SimulationBlock(BlockBehaviour.Properties properties,
                           BlockEntityType.BlockEntitySupplier<? extends SimulationBlockEntity> factory) {
        super(properties);
        this.factory = factory;
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Every console's block entity is a SimulationBlockEntity, whatever its type.
        return (lvl, pos, st, be) -> {
            if (be instanceof SimulationBlockEntity sim) SimulationBlockEntity.tick(lvl, pos, st, sim);
        };
    }

    @Override
    protected List<IItemHandler> contents(BlockEntity be) {
        return be instanceof SimulationBlockEntity sim ? List.of(sim.getInventory()) : List.of();
    }
}
