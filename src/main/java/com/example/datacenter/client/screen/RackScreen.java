/*
 * Rack machine screen. renderBg stacks the rack temperature bar, the upkeep badge, four operator
 * text lines, the dust bar and filter line, the parent's shared rows, a two-line link panel and a
 * power status line. The three row overrides tell the parent where to place its upkeep, overclock
 * and software rows, so they fit between these fixed offsets.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.rack.RackBlockEntity;
import com.example.datacenter.rack.RackMenu;
import com.example.datacenter.util.ByteFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The rack screen.
 */
public class RackScreen extends MachineScreen<RackMenu> {

    /**
     * Pitch of the operator text lines. Twice this (20) also places the power line below the link
     * panel, which at two 9-pixel lines takes 18.
     */
    private static final int LINE_HEIGHT = 10;

    /** Y offset of the link panel. */
    private static final int NET_ROW_Y = 170;

    public RackScreen(RackMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 310;
        this.inventoryLabelY = 206;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);
        for (Slot slot : menu.slots) {
            TechPanel.slot(guiGraphics, leftPos + slot.x - 1, topPos + slot.y - 1, 0xFF4FD1C5);
        }

        RackBlockEntity be = menu.getBlockEntity();

        // Rack temperature bar.
        float temp = be.getClientRackTempC();
        int barX = leftPos + 8;
        int barY = topPos + 61;
        int barW = 100;
        // Maps 20°C to 0 and 150°C to 1. For example, 85°C gives 0.5. Readings outside that span
        // yield fractions outside 0 to 1, which are passed to the bar unchanged.
        float tFrac = (temp - 20f) / 130f;
        TechPanel.bar(guiGraphics, barX, barY, barW, 6, tFrac, heatColor(temp));
        guiGraphics.drawString(font, Math.round(temp) + "\u00b0C", barX + barW + 6, barY - 1,
                heatColor(temp), true);

        renderUpkeepBadge(guiGraphics);

        // Operator text
        String energyLine = GuiText.tr("gui.datacenter.energy_line",
                GuiText.compactNumber(roundEnergyForDisplay(be.getClientEnergyStored())),
                GuiText.compactNumber(be.getClientEnergyMax()), be.getClientPowerDemand());
        String opsLine = GuiText.tr("gui.datacenter.compute_line",
                ByteFormat.format(be.getClientComputeOutput() * 20L));
        String coolingLine = GuiText.cooling(be.getClientMode(), be.getClientRoomTempC(),
                be.getClientCapacityWatts());
        String airLine = GuiText.tr("gui.datacenter.intake_exhaust",
                Math.round(be.getClientIntakeTempC()), Math.round(be.getClientExhaustTempC()));
        // The four lines start 12 below the temperature bar at offsets 73, 83, 93 and 103, above
        // the dust bar at 117.
        int row = barY + 12;
        text.draw(guiGraphics, font, energyLine, leftPos + 8, row, imageWidth - 16, 0xFFE7E9EE, true);
        text.draw(guiGraphics, font, opsLine, leftPos + 8, row + LINE_HEIGHT, imageWidth - 16, 0xFFE7E9EE, true);
        text.draw(guiGraphics, font, coolingLine, leftPos + 8, row + LINE_HEIGHT * 2, imageWidth - 16, 0xFF9096A5, true);
        text.draw(guiGraphics, font, airLine, leftPos + 8, row + LINE_HEIGHT * 3, imageWidth - 16, 0xFF9096A5, true);

        // Dust and filter levels
        float dust = be.getClientDustPercent();
        int dustY = topPos + 117;
        // The dust percentage is scaled to 0 to 1 for the bar, and the same value picks both the
        // bar and label colour.
        TechPanel.bar(guiGraphics, barX, dustY, barW, 6, dust / 100f, dustColor(dust));
        guiGraphics.drawString(font,
                Component.translatable("gui.datacenter.dust", Math.round(dust)),
                barX + barW + 6, dustY - 1, dustColor(dust), true);

        float filterPct = be.getClientFilterPercent();
        String filterLine = GuiText.filter(filterPct);
        // The filter line sits 12 below the dust bar, above the overclock row at 141.
        text.draw(guiGraphics, font, filterLine, leftPos + 8, topPos + 129, imageWidth - 16, 0xFF9096A5, true);

        renderSharedRows(guiGraphics, mouseX, mouseY);

        // Link allotment.
        NetPanel.draw(guiGraphics, font, leftPos + 8, topPos + NET_ROW_Y, imageWidth - 16,
                be.netLink().view(), 2);

        // Power status below the link panel.
        PowerPanel.draw(guiGraphics, font, leftPos + 8, topPos + NET_ROW_Y + LINE_HEIGHT * 2,
                imageWidth - 16, be.powerView());
    }

    @Override
    protected int upkeepRowY() {
        // Same offset as the temperature bar, so the upkeep badge shares that row.
        return 61;
    }

    @Override
    protected int softwareRowY() {
        // Software row at 155, below the overclock row and above the link panel at NET_ROW_Y.
        return 155;
    }

    @Override
    protected int overclockRowY() {
        // Overclock row at 141, just below the filter line at 129.
        return 141;
    }
}
