package com.example.datacenter.client.screen;

import com.example.datacenter.minersim.MinerSimMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The miner sim console: output slots, progress toward the next roll, the link panel and the load steps. */
public class MinerSimScreen extends SimConsoleScreen<MinerSimMenu> {

    public MinerSimScreen(MinerSimMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }
}
