/*
 * Defines the block entity for the miner simulation block. Its constructor hands
 * SimulationBlockEntity the registered block-entity type, the "miner" program id, a roll cost of
 * one million bytes and an orange accent colour. Opening the menu claims the block for the opening
 * player, then builds a MinerSimMenu bound to this entity.
 */
package com.example.datacenter.minersim;

import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.simulation.SimPrograms;
import com.example.datacenter.simulation.SimulationBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class MinerSimBlockEntity extends SimulationBlockEntity {

    public static final long ROLL_COST_BYTES = 1_000_000L;
    private static final int ACCENT_RGB = 0xE8A33D; // orange

    public MinerSimBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MINER_SIM.get(), pos, state,
                SimPrograms.id("miner"), ROLL_COST_BYTES, ACCENT_RGB);
    }

    @Override public Component getDisplayName()
    { return Component.translatable("block.datacenter.miner_sim"); }

    @Override public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        // The claim runs before the menu is built, so the new menu sees the opener's claim already
        // in place.
        claimForOpener(player);
        return new MinerSimMenu(id, inv, this);
    }
}
