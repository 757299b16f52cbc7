package com.example.datacenter.animalfarm;

import com.example.datacenter.registry.ModMenuTypes;
import com.example.datacenter.simulation.SimConsoleMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

/**
 * The animal farm console: the nine output slots (take only) in a 3×3 block on the left, then the player
 * inventory and hotbar.
 */
public class AnimalFarmMenu extends SimConsoleMenu<AnimalFarmBlockEntity> {

    public AnimalFarmMenu(int containerId, Inventory playerInventory, AnimalFarmBlockEntity blockEntity) {
        super(ModMenuTypes.ANIMAL_FARM_SIM.get(), containerId, playerInventory, blockEntity);
    }

    public AnimalFarmMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // The client opens the menu from the position the server wrote into the buffer.
        this(containerId, playerInventory,
                resolveBlockEntity(playerInventory, buf.readBlockPos(), AnimalFarmBlockEntity.class));
    }
}
