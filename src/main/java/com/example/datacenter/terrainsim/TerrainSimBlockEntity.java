/*
 * Terrain simulation block entity that hands the shared simulation base the terrain program id, a
 * per-roll storage cost and an accent colour, and opens a TerrainSimMenu for a player.
 */
package com.example.datacenter.terrainsim;

import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.simulation.SimPrograms;
import com.example.datacenter.simulation.SimulationBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A terrain simulation unit running the "terrain" sim program.
 */
public class TerrainSimBlockEntity extends SimulationBlockEntity {

    /** Network storage cost per roll, in bytes. */
    public static final long ROLL_COST_BYTES = 200_000L;

    private static final int ACCENT_RGB = 0x8DB53A; // earthy olive

    public TerrainSimBlockEntity(BlockPos pos, BlockState state) {
        // Everything beyond the display name and menu comes from SimulationBlockEntity; this class
        // only supplies the block entity type, program, cost and colour.
        super(ModBlockEntities.TERRAIN_SIM.get(), pos, state, SimPrograms.id("terrain"), ROLL_COST_BYTES, ACCENT_RGB);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.datacenter.terrain_sim");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // Runs with the opening player each time a menu is created, before the menu object is
        // built.
        claimForOpener(player);
        return new TerrainSimMenu(containerId, playerInventory, this);
    }
}
