/*
 * Creates the Certification Terminal's block entity and hooks its static tick in through
 * MachineBlock's serverTicker helper, keyed to the CERTIFICATION_TERMINAL entity type.
 */
package com.example.datacenter.certification;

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

/** The Certification Terminal: faces into the room it audits. */
public class CertificationTerminalBlock extends MachineBlock {

    /**
     * The terminal takes nothing beyond its properties, so the plain constructor serves as the
     * codec.
     */
    private static final MapCodec<CertificationTerminalBlock> CODEC = simpleCodec(CertificationTerminalBlock::new);

    public CertificationTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed terminal gets its own entity, which holds its audit state.
        return new CertificationTerminalBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Hands the registered type and the entity's tick to serverTicker, which decides whether a
        // ticker is returned.
        return serverTicker(level, type, ModBlockEntities.CERTIFICATION_TERMINAL, CertificationTerminalBlockEntity::tick);
    }
}
