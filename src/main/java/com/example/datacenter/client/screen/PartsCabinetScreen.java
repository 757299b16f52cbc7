/*
 * Sizes the cabinet panel from PartsCabinetMenu.PLAYER_INV_TOP and draws just the panel background
 * and teal slot frames, with no readings or buttons of its own.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.staff.PartsCabinetMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The parts cabinet: its 27 drawers above the player's inventory. */
public class PartsCabinetScreen extends TechPanelScreen<PartsCabinetMenu> {

    public PartsCabinetScreen(PartsCabinetMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        // The 82 pixels below the menu's player inventory top hold the inventory, and its label
        // goes 11 pixels above that top.
        this.imageHeight = PartsCabinetMenu.PLAYER_INV_TOP + 82;
        this.inventoryLabelY = PartsCabinetMenu.PLAYER_INV_TOP - 11;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);
        slotFrames(guiGraphics, 0xFF4FD1C5);
    }
}
