/*
 * Registers the enchant downloader as a machine block. Each placed block gets an
 * EnchantDownloaderBlockEntity, ticked through that entity's static tick method. contents hands
 * MachineBlock the entity's inventory, which is the item handler the block drops when broken.
 */
package com.example.datacenter.enchant;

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

/**
 * The enchant downloader: turns compute into enchanted books. Drops its inventory when broken.
 */
public class EnchantDownloaderBlock extends MachineBlock {

    /**
     * simpleCodec reads and writes only the block properties; codec() returns this one shared
     * instance.
     */
    private static final MapCodec<EnchantDownloaderBlock> CODEC = simpleCodec(EnchantDownloaderBlock::new);

    public EnchantDownloaderBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EnchantDownloaderBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The registered type is looked up on each call, so the registry must be filled before any
        // ticker is asked for.
        return ticker(type, ModBlockEntities.ENCHANT_DOWNLOADER.get(), EnchantDownloaderBlockEntity::tick);
    }

    @Override
    protected List<IItemHandler> contents(BlockEntity be) {
        // The pattern match is false for a null or other entity type, so the list is empty and
        // nothing is dropped.
        return be instanceof EnchantDownloaderBlockEntity machine ? List.of(machine.getInventory()) : List.of();
    }
}
