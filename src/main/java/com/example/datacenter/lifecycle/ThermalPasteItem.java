package com.example.datacenter.lifecycle;

import net.minecraft.world.item.Item;

/**
 * A tube of thermal paste: the one thing players put on a workstation's shelf, kept there for the
 * technician's part changes.
 */
public class ThermalPasteItem extends Item {

    public ThermalPasteItem(Item.Properties properties) {
        super(properties);
    }
}
