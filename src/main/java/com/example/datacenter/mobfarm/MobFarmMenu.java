package com.example.datacenter.mobfarm;

import com.example.datacenter.registry.ModMenuTypes;
import com.example.datacenter.simulation.SimConsoleMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

/**
 * The mob farm console: the nine output slots (take only) in a 3×3 block on the left, then the player
 * inventory and hotbar.
 */
public class MobFarmMenu extends SimConsoleMenu<MobFarmBlockEntity> {

    public MobFarmMenu(int containerId, Inventory playerInventory, MobFarmBlockEntity blockEntity) {
        super(ModMenuTypes.MOB_FARM_SIM.get(), containerId, playerInventory, blockEntity);
    }

    public MobFarmMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // The client opens the menu from the position the server wrote into the buffer.
        this(containerId, playerInventory,
                resolveBlockEntity(playerInventory, buf.readBlockPos(), MobFarmBlockEntity.class));
    }
}
