package com.example.datacenter.nethersim;

import com.example.datacenter.registry.ModMenuTypes;
import com.example.datacenter.simulation.SimConsoleMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

/**
 * The Nether sim console: the nine output slots (take only) in a 3×3 block on the left, then the player
 * inventory and hotbar.
 */
public class NetherSimMenu extends SimConsoleMenu<NetherSimBlockEntity> {

    public NetherSimMenu(int containerId, Inventory playerInventory, NetherSimBlockEntity blockEntity) {
        super(ModMenuTypes.NETHER_SIM.get(), containerId, playerInventory, blockEntity);
    }

    public NetherSimMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // The client opens the menu from the position the server wrote into the buffer.
        this(containerId, playerInventory,
                resolveBlockEntity(playerInventory, buf.readBlockPos(), NetherSimBlockEntity.class));
    }
}
