/*
 * Block entity for the radiation simulation. Its constructor hands the shared
 * SimulationBlockEntity its registered type, the "radiation" program id, a roll cost and an accent
 * colour, and the subclass adds only a translated display name and menu creation. Each menu
 * opening first passes the opening player to claimForOpener, then builds a RadiationSimMenu bound
 * to this entity.
 */
package com.example.datacenter.radiationsim;

import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.simulation.SimPrograms;
import com.example.datacenter.simulation.SimulationBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

public class RadiationSimBlockEntity extends SimulationBlockEntity {
    public static final long ROLL_COST_BYTES = 1_000_000;
    private static final int ACCENT_RGB = 0xC8FF3A;

    public RadiationSimBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RADIATION_SIM.get(), pos, state, SimPrograms.id("radiation"),
                ROLL_COST_BYTES, ACCENT_RGB);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.datacenter.radiation_sim");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // Runs on every menu open, before the menu object exists.
        claimForOpener(player);
        return new RadiationSimMenu(containerId, playerInventory, this);
    }
}
