/*
 * Draws a read-only alarm panel from values the menu holds. Two status lines for grid and network
 * alarms come first, then up to the menu's shown count of incident rows, and a closing line when
 * the menu reports more incidents than it shows. Each incident row puts its translated type and
 * optional bay on the left, cut to fit, and its block coordinates right-aligned.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.incident.AlarmPanelMenu;
import com.example.datacenter.incident.IncidentType;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The alarm panel: site alarms (grid outage, DDoS) at the top, then one row per open machine
 * incident with its type, position and, for a PSU trip, the bay. Read-only.
 */
public class AlarmPanelScreen extends TechPanelScreen<AlarmPanelMenu> {

    private static final int LINE = 10;
    private static final int LIST_Y = 44;

    public AlarmPanelScreen(AlarmPanelMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 236;
        // Height fits the title, the two status lines, MAX_ROWS list rows and 18 extra pixels,
        // which leaves room for the "more" line under a full list.
        this.imageHeight = LIST_Y + AlarmPanelMenu.MAX_ROWS * LINE + 18;
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // No player inventory on this panel.
        renderTitleOnly(guiGraphics);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);
        int x = leftPos + 8;
        int w = imageWidth - 16;
        boolean outage = menu.isGridOutage();
        boolean ddos = menu.isDdos();
        // Each status line is red when its alarm is raised and green when it is not.
        text.draw(guiGraphics, font, GuiText.tr(outage ? "gui.datacenter.alarm.outage" : "gui.datacenter.alarm.grid_ok"),
                x, topPos + 20, w, outage ? 0xFFE0554F : 0xFF3FBF6F, true);
        text.draw(guiGraphics, font, GuiText.tr(ddos ? "gui.datacenter.alarm.ddos" : "gui.datacenter.alarm.net_ok"),
                x, topPos + 30, w, ddos ? 0xFFE0554F : 0xFF3FBF6F, true);

        int shown = menu.getShownCount();
        // With no rows to show, a single "none" line replaces the list.
        if (shown == 0) {
            text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.alarm.none"), x, topPos + LIST_Y, w, 0xFF9096A5, false);
            return;
        }
        for (int row = 0; row < shown; row++) {
            IncidentType type = menu.getType(row);
            BlockPos pos = menu.getPos(row);
            String where = pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
            // The incident type's enum name, lowercased, picks the translation key, so each
            // IncidentType needs a matching key.
            String line = GuiText.tr("gui.datacenter.alarm.type." + type.name().toLowerCase(Locale.ROOT));
            // A negative bay means the incident has none; the bay is shown from 1, so bay 0 reads
            // as "bay 1".
            if (menu.getBay(row) >= 0) line += " " + GuiText.tr("gui.datacenter.alarm.bay", menu.getBay(row) + 1);
            int y = topPos + LIST_Y + row * LINE;
            int whereW = font.width(where);
            // The label's width excludes the coordinates and a 6-pixel gap, so a long label is cut
            // before it reaches the right-aligned position.
            text.draw(guiGraphics, font, line, x, y, w - whereW - 6, 0xFFE8A33D, false);
            guiGraphics.drawString(font, where, x + w - whereW, y, 0xFF9096A5, false);
        }
        // More incidents than rows: say how many are not listed.
        if (menu.getCount() > shown) {
            // Example: 12 incidents with 8 shown gives "4 more" on the line just below the last
            // row.
            text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.alarm.more", menu.getCount() - shown),
                    x, topPos + LIST_Y + shown * LINE, w, 0xFF9096A5, false);
        }
    }
}
