package com.example.datacenter.client.screen;

import com.example.datacenter.lifecycle.SalvageBenchMenu;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The salvage bench: the part going in, the progress arrow and the nine outputs. */
public class SalvageBenchScreen extends TechPanelScreen<SalvageBenchMenu> {

    public SalvageBenchScreen(SalvageBenchMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = SalvageBenchMenu.PLAYER_INV_TOP + 82;
        this.inventoryLabelY = SalvageBenchMenu.PLAYER_INV_TOP - 11;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);
        slotFrames(guiGraphics, 0xFF4FD1C5);
        // The arrow between the input (x 44) and the outputs (x 98), filled with the progress.
        float progress = menu.progress();
        TechPanel.bar(guiGraphics, leftPos + 66, topPos + 40, 26, 6, progress, 0xFF4FD1C5);
        if (progress > 0f) {
            String pct = String.format(Locale.ROOT, "%d%%", Math.round(progress * 100));
            guiGraphics.drawString(font, pct, leftPos + 79 - font.width(pct) / 2, topPos + 50, 0xFF9096A5, false);
        }
    }
}
