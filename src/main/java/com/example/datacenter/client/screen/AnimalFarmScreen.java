/*
 * Draws the animal farm panel: background and slot frames, then a bar with byte counts showing the
 * block entity's client-side progress toward the fixed roll cost. A network panel and a load step
 * widget both read the block entity's network link view.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.animalfarm.AnimalFarmBlockEntity;
import com.example.datacenter.animalfarm.AnimalFarmMenu;
import com.example.datacenter.util.ByteFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Animal farm panel with generation progress and a network panel. */
public class AnimalFarmScreen extends TechPanelScreen<AnimalFarmMenu> {

    public AnimalFarmScreen(AnimalFarmMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The player inventory label sits at y 108 inside the 176 by 212 panel.
        this.imageWidth = 176;
        this.imageHeight = 212;
        this.inventoryLabelY = 108;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);

        for (Slot slot : menu.slots) {
            TechPanel.slot(guiGraphics, leftPos + slot.x - 1, topPos + slot.y - 1, 0xFF4FD1C5);
        }

        // Progress toward the next generation.
        long progress = menu.getBlockEntity().getClientProgressBytes();
        long cost = AnimalFarmBlockEntity.ROLL_COST_BYTES;
        // A non-positive cost gives an empty bar. Progress beyond the cost gives a ratio above 1,
        // which is passed to the bar as is.
        float ratio = cost <= 0 ? 0f : (float) progress / cost;
        int barX = leftPos + 8;
        // 120 - 26 places the bar 94 pixels below the panel top, with its text 10 pixels above.
        int barY = topPos + 120 - 26;
        int barWidth = 100;
        TechPanel.bar(guiGraphics, barX, barY, barWidth, 6, ratio, 0xFF4FD1C5);
        String progressText = ByteFormat.format(progress) + " / " + ByteFormat.format(cost);
        guiGraphics.drawString(font, progressText, barX, barY - 10, 0xFF9096A5, true);

        // Narrow network panel on the right of the body.
        NetPanel.draw(guiGraphics, font, leftPos + 150 - 80, topPos + 22, 98,
                menu.getBlockEntity().netLink().view(), 4);
    }

    @Override
    protected void init() {
        super.init();
        // Created after super.init has set leftPos and topPos. It shares the network panel's x
        // (leftPos + 70) and width, 50 pixels further down.
        addRenderableWidget(new LoadStepBar(leftPos + 150 - 80, topPos + 72, 98,
                menu.containerId, menu.getBlockEntity().netLink().view()));
    }
}
