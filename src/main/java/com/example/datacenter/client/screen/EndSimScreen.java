package com.example.datacenter.client.screen;

import com.example.datacenter.endsim.EndSimMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The End sim console: output slots, progress toward the next roll, the link panel and the load steps. */
public class EndSimScreen extends SimConsoleScreen<EndSimMenu> {

    public EndSimScreen(EndSimMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }
}
