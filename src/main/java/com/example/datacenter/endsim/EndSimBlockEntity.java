package com.example.datacenter.endsim;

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
 * The End simulation block: runs the "end" simulation program, costing
 * {@link #ROLL_COST_BYTES} per run. Opening the menu claims the block for the
 * opener.
 */
public class EndSimBlockEntity extends SimulationBlockEntity {

    /** Bytes charged for one run. */
    public static final long ROLL_COST_BYTES = 2_500_000;

    /**
     * Packed 0xRRGGBB colour handed to the base class along with the program id and the run cost.
     */
    private static final int ACCENT_RGB = 0xE05CC8;

    public EndSimBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.END_SIM.get(), pos, state,
                SimPrograms.id("end"), ROLL_COST_BYTES, ACCENT_RGB);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.datacenter.end_sim");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // This runs on every open, before the menu exists, so the menu is built around a block
        // already claimed for this player.
        claimForOpener(player);
        return new EndSimMenu(containerId, playerInventory, this);
    }
}
