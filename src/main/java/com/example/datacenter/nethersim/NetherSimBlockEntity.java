package com.example.datacenter.nethersim;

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
 * A simulation block running the {@code nether} program on a fixed 1,000,000-byte quantum. It adds only
 * its program, quantum and accent colour; everything else is inherited from {@link SimulationBlockEntity}.
 */
public class NetherSimBlockEntity extends SimulationBlockEntity {
    /**
     * The fixed quantum, handed to the parent as this block's roll cost.
     */
    public static final long ROLL_COST_BYTES = 1_000_000L;

    /** Orange-red: the "Nether" accent colour. */
    private static final int ACCENT_RGB = 0xF05A28;

    public NetherSimBlockEntity(BlockPos pos, BlockState state) {
        // Only the program id, quantum and accent differ from other simulation blocks.
        super(ModBlockEntities.NETHER_SIM.get(), pos, state,
                SimPrograms.id("nether"), ROLL_COST_BYTES, ACCENT_RGB);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.datacenter.nether_sim");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // This runs on every menu open, before the menu is built.
        claimForOpener(player);
        return new NetherSimMenu(containerId, playerInventory, this);
    }
}
