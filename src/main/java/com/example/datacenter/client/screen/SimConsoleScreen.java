/*
 * Base of the sim console screens, generic over the console's menu type. It paints a well behind
 * every slot and a bar of bytes gathered toward the next roll against the roll cost. It also
 * paints the link panel from the block entity's net link view. In init it adds a load-step widget
 * on that same view. The panel size and inventory label follow SimConsoleMenu's player inventory
 * top.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.simulation.SimConsoleMenu;
import com.example.datacenter.util.ByteFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** A sim console: output slots, progress toward the next roll, the link panel and the load steps. */
public abstract class SimConsoleScreen<M extends SimConsoleMenu<?>> extends TechPanelScreen<M> {

    protected SimConsoleScreen(M menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = SimConsoleMenu.PLAYER_INV_TOP + 92;
        this.inventoryLabelY = SimConsoleMenu.PLAYER_INV_TOP - 12;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);
        for (Slot slot : menu.slots) {
            TechPanel.slot(guiGraphics, leftPos + slot.x - 1, topPos + slot.y - 1, 0xFF4FD1C5);
        }

        // Progress toward the next roll, against the program's own cost.
        var be = menu.getBlockEntity();
        long progress = be.getClientProgressBytes();
        long cost = be.getRollCostBytes();
        // A cost of zero or less draws an empty bar rather than dividing by zero. For example, 512
        // of 2048 bytes gives 0.25, which fills round(158 * 0.25) = 40 px of the 160 px bar.
        float ratio = cost <= 0 ? 0f : (float) progress / cost;
        int barX = leftPos + 8;
        int barY = topPos + 94;
        TechPanel.bar(guiGraphics, barX, barY, 160, 6, ratio, 0xFF4FD1C5);
        text.draw(guiGraphics, font, ByteFormat.format(progress) + " / " + ByteFormat.format(cost),
                barX, barY - 10, 160, 0xFF9096A5, true);

        NetPanel.draw(guiGraphics, font, leftPos + 70, topPos + 22, 98, be.netLink().view(), 4);
    }

    @Override
    protected void init() {
        super.init();
        // Placed from leftPos and topPos, which super.init has just set, under the link panel
        // drawn at the same x and width in renderBg.
        addRenderableWidget(new LoadStepBar(leftPos + 70, topPos + 72, 98, menu.containerId,
                menu.getBlockEntity().netLink().view()));
    }
}
