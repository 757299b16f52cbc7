/*
 * Makes the software lab a placeable machine block: every placement gets a new
 * SoftwareLabBlockEntity, and that entity is ticked through SoftwareLabBlockEntity.tick.
 */
package com.example.datacenter.software;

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
 * The software lab, where operating systems and machine software are researched with compute.
 */
public class SoftwareLabBlock extends MachineBlock {

    /**
     * The constructor takes nothing but properties, so a lab rebuilt by this properties-only codec
     * is the same as one built at registration.
     */
    private static final MapCodec<SoftwareLabBlock> CODEC = simpleCodec(SoftwareLabBlock::new);

    public SoftwareLabBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SoftwareLabBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The requested type and the registered software lab type are both handed to the base
        // class helper along with the lab's static tick, so the helper can tell whether the block
        // entity being ticked is the lab's.
        return ticker(type, ModBlockEntities.SOFTWARE_LAB.get(), SoftwareLabBlockEntity::tick);
    }
}
