/*
 * Draws the certification terminal from the menu's audit results: a tier line, a line of room
 * readings, a line of equipment counts, and a grid of the sixteen criteria. Each criterion bit
 * from menu.has gets a green "+" or a red "x" plus a label prefixed with the numeral of its tier.
 * The single button asks the menu to run the audit; the screen itself only reads and displays.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.certification.CertificationAudit;
import com.example.datacenter.certification.CertificationTerminalMenu;
import com.example.datacenter.certification.CertificationTier;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The certification terminal: the room's tier and readings, the sixteen audit criteria grouped
 * by the tier they belong to, each met or not, and a button that runs the audit now.
 */
public class CertificationTerminalScreen extends TechPanelScreen<CertificationTerminalMenu> {

    /** Criterion names by bit, in the order of the CertificationAudit constants. */
    private static final String[] CRITERIA = {
            "room_sealed", "has_machine", "airflow_clear", "cooling_present", "no_throttle",
            "power_n1", "cooling_n1", "filters", "no_defective",
            "ups_present", "room_temp_ok", "access_control",
            "power_2n", "cooling_2n", "ups_2n", "uptime"};
    /**
     * Index 0 stands for no tier and indexes 1 to 4 hold the tier numerals; tierOfCriterion
     * results also index this array.
     */
    private static final String[] TIER_NUMERALS = {"-", "I", "II", "III", "IV"};
    private static final int LINE = 10;
    private static final int LIST_Y = 56;

    public CertificationTerminalScreen(CertificationTerminalMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 256;
        // Eight list rows plus 28 pixels for the audit button, which sits 22 pixels above the
        // bottom edge.
        this.imageHeight = LIST_Y + 8 * LINE + 28;
    }

    @Override
    protected void init() {
        super.init();
        addMenuButton(8, imageHeight - 22, imageWidth - 16, Component.translatable("gui.datacenter.certification.audit"),
                CertificationTerminalMenu.BUTTON_AUDIT);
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
        CertificationTier tier = menu.tier();
        // A null tier counts as level 0 and shows the "no tier" line in amber.
        int level = tier == null ? 0 : tier.level;
        // The tier line shows the income bonus as a percentage: a multiplier of 1.25 gives
        // round(0.25 * 100) = 25; the level is capped at 4 to stay inside TIER_NUMERALS.
        text.draw(guiGraphics, font, level == 0 ? GuiText.tr("gui.datacenter.certification.tier_none")
                        : GuiText.tr("gui.datacenter.certification.tier", TIER_NUMERALS[Math.min(4, level)],
                        Math.round((tier.hostingIncomeMultiplier - 1.0) * 100)),
                x, topPos + 22, w, level == 0 ? 0xFFE8A33D : 0xFF3FBF6F, true);
        // Room temperature always shows one decimal with a dot, whatever the locale.
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.certification.room",
                String.format(Locale.ROOT, "%.1f", menu.roomTempC()), menu.uptimePercent()),
                x, topPos + 32, w, 0xFF9096A5, true);
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.certification.counts", menu.machines(),
                menu.coolingUnits(), menu.refrigerationUnits(), menu.upsUnits()),
                x, topPos + 42, w, 0xFF9096A5, true);

        // Two columns of eight in criterion order: lower tiers on the left, higher on the right.
        int colW = w / 2;
        // With w = 240 each column is 120 pixels wide.
        for (int bit = 0; bit < CertificationAudit.CRITERIA_COUNT; bit++) {
            int col = bit < 8 ? 0 : 1;
            // Bits 0 to 7 fill the left column top to bottom and bits 8 to 15 the right; for
            // example, bit 11 lands in column 1, row 3.
            int row = bit < 8 ? bit : bit - 8;
            int cx = x + col * colW;
            int cy = topPos + LIST_Y + row * LINE;
            boolean met = menu.has(bit);
            String mark = met ? "+" : "x";
            guiGraphics.drawString(font, mark, cx, cy, met ? 0xFF3FBF6F : 0xFFE0554F, false);
            String label = TIER_NUMERALS[CertificationAudit.tierOfCriterion(bit)] + " "
                    + GuiText.tr("gui.datacenter.certification.criterion." + CRITERIA[bit]);
            // The label starts 8 pixels after the mark and is cut 4 pixels short of the next
            // column; met criteria are bright and unmet ones grey.
            text.draw(guiGraphics, font, label, cx + 8, cy, colW - 12, met ? 0xFFE7E9EE : 0xFF9096A5, false);
        }
    }
}
