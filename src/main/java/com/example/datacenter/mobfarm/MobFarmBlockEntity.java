/*
 * Binds the shared simulation lifecycle of SimulationBlockEntity to the "mob_farm" program,
 * supplying its block-entity type, flat roll cost and accent colour through the constructor, and a
 * translated title and a MobFarmMenu for the screen.
 */
package com.example.datacenter.mobfarm;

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

/**
 * Mob Farm. The simulation lifecycle lives in {@link SimulationBlockEntity};
 * this holds only the data-bench constants and the menu/title.
 */
public class MobFarmBlockEntity extends SimulationBlockEntity {

    /** Flat cost per roll, in bytes. */
    public static final long ROLL_COST_BYTES = 700_000L;

    private static final int ACCENT_RGB = 0xE0554F;  // accent colour

    public MobFarmBlockEntity(BlockPos pos, BlockState state) {
        // The superclass takes the program id, the 700,000-byte cost charged per roll and the
        // accent colour as this farm's configuration.
        super(ModBlockEntities.MOB_FARM_SIM.get(), pos, state,
                SimPrograms.id("mob_farm"), ROLL_COST_BYTES, ACCENT_RGB);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.datacenter.mob_farm_sim");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // claimForOpener runs before the menu is built, so it is called on every open, for
        // whichever player opens it.
        claimForOpener(player);
        return new MobFarmMenu(containerId, playerInventory, this);
    }
}
