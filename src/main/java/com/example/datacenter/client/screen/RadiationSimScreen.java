/*
 * Screen for the radiation sim block. Each background pass draws the panel and slot frames, then a
 * load bar of client-side progress bytes against the block entity's fixed roll cost, with both
 * values printed above it. The link panel fills the right-hand column, up to four lines. init adds
 * a LoadStepBar under that column, tied to the menu's container id and the link view.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.radiationsim.RadiationSimBlockEntity;
import com.example.datacenter.radiationsim.RadiationSimMenu;
import com.example.datacenter.util.ByteFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The radiation sim pane: slots, the load bar and the link panel.
 */
public class RadiationSimScreen extends TechPanelScreen<RadiationSimMenu> {

    public RadiationSimScreen(RadiationSimMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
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

        var be = menu.getBlockEntity();

        // Load
        long load = be.getClientProgressBytes();
        long cost = RadiationSimBlockEntity.ROLL_COST_BYTES;
        // A zero or negative cost gives an empty bar instead of a division by zero. For example, a
        // load equal to half the cost gives 0.5. The value is not clamped here.
        float loadFrac = cost <= 0
                ? 0f
                : (float) load / cost;
        TechPanel.bar(guiGraphics, leftPos + 8, topPos + 94, 100, 6, loadFrac, 0xFF4FD1C5);
        guiGraphics.drawString(font,
                ByteFormat.format(load) + " / " + ByteFormat.format(cost),
                leftPos + 8, topPos + 84, 0xFF9096A5, true);

        // Link allotment and reasons.
        NetPanel.draw(guiGraphics, font, leftPos + 70, topPos + 22, 98, be.netLink().view(), 4);
    }

    @Override
    protected void init() {
        super.init();
        // Added after super.init() so leftPos and topPos already hold the centred position the
        // widget is placed from.
        addRenderableWidget(new LoadStepBar(leftPos + 70, topPos + 72, 98, menu.containerId,
                menu.getBlockEntity().netLink().view()));
    }
}
