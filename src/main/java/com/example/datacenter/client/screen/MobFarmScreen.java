/*
 * Draws the mob farm's container screen. It shows a progress bar filling from 0 to the fixed
 * per-roll byte cost, a byte-count label above the bar, the network link panel, and a load-step
 * widget added in init.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.mobfarm.MobFarmBlockEntity;
import com.example.datacenter.mobfarm.MobFarmMenu;
import com.example.datacenter.util.ByteFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class MobFarmScreen extends TechPanelScreen<MobFarmMenu> {

    public MobFarmScreen(MobFarmMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 212;
        // The panel is 212 tall, so the inventory label sits at 108.
        this.inventoryLabelY = imageHeight - 104;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);

        for (Slot slot : menu.slots) {
            TechPanel.slot(guiGraphics, leftPos + slot.x - 1, topPos + slot.y - 1, -11546171);
        }

        // Progress bar in bytes.
        long progress = menu.getBlockEntity().getClientProgressBytes();
        long max = MobFarmBlockEntity.ROLL_COST_BYTES;

        // A cost of zero or less gives an empty bar rather than a division by zero.
        float fill = max <= 0 ? 0F : (float) progress / max;
        int barX = leftPos + 8;
        // The bar sits 94 below the top, with its label drawn 10 above it.
        int barY = topPos + 120 - 26;
        int barWidth = 100;
        int barHeight = 6;
        TechPanel.bar(guiGraphics, barX, barY, barWidth, barHeight, fill, -11546171);
        String bar = ByteFormat.format(progress) + " / " + ByteFormat.format(max);
        guiGraphics.drawString(font, bar, barX, barY - 10, -7301467, true);

        // Network link panel.
        NetPanel.draw(guiGraphics, font, leftPos + 70, topPos + 22, 98,
                menu.getBlockEntity().netLink().view(), 4);
    }

    @Override
    protected void init() {
        // super.init runs first because it sets leftPos and topPos, which the widget position
        // depends on.
        super.init();
        addRenderableWidget(new LoadStepBar(leftPos + 70, topPos + 72, 98,
                menu.containerId, menu.getBlockEntity().netLink().view()));
    }

}
