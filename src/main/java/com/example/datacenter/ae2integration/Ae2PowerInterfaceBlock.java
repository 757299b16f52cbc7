/*
 * Defines the AE2 power interface block on top of the shared machine block. It supplies the codec
 * the block is serialised with and creates an Ae2PowerInterfaceBlockEntity for each placed block.
 * It also passes the ticker helper the block entity type registered in Ae2IntegrationRegistry,
 * together with that entity's static tick method.
 */
package com.example.datacenter.ae2integration;

import com.example.datacenter.machine.MachineBlock;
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
 * The AE2 power interface: faces the placer, belongs to whoever placed it, and opens its diagnostics
 * screen on use.
 */
public class Ae2PowerInterfaceBlock extends MachineBlock {

    /**
     * The codec rebuilds the block through the properties constructor.
     */
    private static final MapCodec<Ae2PowerInterfaceBlock> CODEC = simpleCodec(Ae2PowerInterfaceBlock::new);

    public Ae2PowerInterfaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Ae2PowerInterfaceBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The type is read from the deferred holder at call time, and that holder resolves only
        // once Ae2IntegrationRegistry has been bound to the mod bus.
        return ticker(type, Ae2IntegrationRegistry.BLOCK_ENTITY.get(), Ae2PowerInterfaceBlockEntity::tick);
    }
}
