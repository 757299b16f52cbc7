/*
 * Configures the shared simulation block entity for the animal farm, passing its block entity
 * type, the "animal_farm" program id, the per-roll byte cost and an accent colour. Opening the
 * machine runs the base class's claim step for the opener, then builds the farm menu.
 */
package com.example.datacenter.animalfarm;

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

/** Building that runs the farm program. State and costing live on
 * {@link SimulationBlockEntity}. */
public class AnimalFarmBlockEntity extends SimulationBlockEntity {

    /** Compute byte cost of one roll. */
    public static final long ROLL_COST_BYTES = 400_000L;

    /** Accent colour of this machine. */
    private static final int ACCENT_RGB = 0x3FBF6F;

    public AnimalFarmBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ANIMAL_FARM_SIM.get(), pos, state,
                SimPrograms.id("animal_farm"), ROLL_COST_BYTES, ACCENT_RGB);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.datacenter.animal_farm_sim");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // Runs on every open, before the menu is created, so the claim step always sees the
        // opening player first.
        claimForOpener(player);
        return new AnimalFarmMenu(containerId, playerInventory, this);
    }
}
