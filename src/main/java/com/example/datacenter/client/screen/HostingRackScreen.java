/*
 * Draws the hosting rack panel from the block entity's client-synced readings and adds the fill
 * and mode buttons, which send menu button ids to the server. Its three row offsets tell
 * MachineScreen where to put the upkeep badge, overclock dial and software row, which
 * renderUpkeepBadge and renderSharedRows then draw. The other rows use fixed offsets from topPos.
 * The panel height follows menu.playerInvTop(). The mode picker shows only while
 * menu.showsModeRow() is true, a flag checked in both init and renderBg.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.hosting.HostingRackBlockEntity;
import com.example.datacenter.hosting.HostingRackMenu;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The hosting rack: bays and fans, the heat and dust bars, energy, revenue and cooling, the
 * shared machine rows (overclock, software, upkeep badge), the fill dial, the customers, the link
 * and power lines, and the hosting mode picker above the player inventory.
 */
public class HostingRackScreen extends MachineScreen<HostingRackMenu> {

    /**
     * Vertical spacing between stacked text lines in the readings block and the customer rows.
     */
    private static final int LINE_HEIGHT = 10;
    /**
     * Used for the temperature bar and also as the upkeep row, so the upkeep badge sits at the
     * right end of the heat row.
     */
    private static final int HEAT_ROW_Y = 61;
    private static final int OVERCLOCK_ROW_Y = 141;
    private static final int SOFTWARE_ROW_Y = 155;
    private static final int FILL_ROW_Y = 170;
    private static final int CUSTOMER_ROW_Y = 186;
    private static final int NET_ROW_Y = 208;
    private static final int ARROW_W = 12;

    public HostingRackScreen(HostingRackMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        // The panel is 84 pixels taller than where the menu puts the player inventory, so the
        // panel grows if the menu moves the inventory down; the inventory label sits 11 pixels
        // above that top.
        this.imageHeight = menu.playerInvTop() + 84;
        this.inventoryLabelY = menu.playerInvTop() - 11;
    }

    @Override protected int upkeepRowY() { return HEAT_ROW_Y; }
    @Override protected int softwareRowY() { return SOFTWARE_ROW_Y; }
    @Override protected int overclockRowY() { return OVERCLOCK_ROW_Y; }

    @Override
    protected void init() {
        super.init();
        // Both fill buttons sit one pixel above FILL_ROW_Y, flanking the fill text: the left one
        // at x 8, the right one at 176 - 8 - 12 = 156.
        addMenuButton(8, FILL_ROW_Y - 1, ARROW_W, Component.literal("-"), HostingRackMenu.FILL_DOWN_BUTTON);
        addMenuButton(imageWidth - 8 - ARROW_W, FILL_ROW_Y - 1, ARROW_W, Component.literal("+"), HostingRackMenu.FILL_UP_BUTTON);
        // Added only when the mode row is shown; renderBg checks the same flag before drawing the
        // mode label between these arrows.
        if (menu.showsModeRow()) {
            int y = HostingRackMenu.PLAYER_INV_TOP;
            addMenuButton(8, y, ARROW_W, Component.literal("<"), HostingRackMenu.MODE_PREV_BUTTON);
            addMenuButton(imageWidth - 8 - ARROW_W, y, ARROW_W, Component.literal(">"), HostingRackMenu.MODE_NEXT_BUTTON);
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);
        slotFrames(guiGraphics, 0xFF4FD1C5);
        HostingRackBlockEntity be = menu.getBlockEntity();
        int x = leftPos + 8;
        int w = imageWidth - 16;

        // Rack temperature bar: 20 °C empty, 150 °C full.
        float temp = be.getClientRackTempC();
        int barY = topPos + HEAT_ROW_Y;
        // The bar fill is (temp - 20) / 130, so 20 °C is empty, 85 °C gives 65 / 130 = 0.5, and
        // 150 °C is full; the colour comes from heatColor's throttle and wear thresholds.
        TechPanel.bar(guiGraphics, x, barY, 100, 6, (temp - 20f) / 130f, heatColor(temp));
        guiGraphics.drawString(font, Math.round(temp) + "\u00b0C", x + 106, barY - 1, heatColor(temp), true);
        renderUpkeepBadge(guiGraphics);

        // The text rows start 12 pixels under the bar and step by LINE_HEIGHT: energy, revenue,
        // cooling, then intake and exhaust.
        int row = barY + 12;
        // Stored energy is cut to three significant digits before compacting, for example 123456
        // becomes 123000.
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.energy_line",
                GuiText.compactNumber(roundEnergyForDisplay(be.getClientEnergyStored())),
                GuiText.compactNumber(be.getClientEnergyMax()), be.getClientPowerDemand()),
                x, row, w, 0xFFE7E9EE, true);
        // Revenue per minute of play (1200 ticks).
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.hosting.revenue",
                GuiText.compactUsd(Math.round(be.getClientUsdCentsPerTick() * 1200))),
                x, row + LINE_HEIGHT, w, 0xFF3FBF6F, true);
        text.draw(guiGraphics, font, GuiText.cooling(be.getClientMode(), be.getClientRoomTempC(),
                be.getClientCapacityWatts()), x, row + 2 * LINE_HEIGHT, w, 0xFF9096A5, true);
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.intake_exhaust",
                Math.round(be.getClientIntakeTempC()), Math.round(be.getClientExhaustTempC())),
                x, row + 3 * LINE_HEIGHT, w, 0xFF9096A5, true);

        float dust = be.getClientDustPercent();
        // The dust bar fills dust / 100, and dustColor turns it amber from 33 and red from 66.
        int dustY = topPos + 117;
        TechPanel.bar(guiGraphics, x, dustY, 100, 6, dust / 100f, dustColor(dust));
        guiGraphics.drawString(font, Component.translatable("gui.datacenter.dust", Math.round(dust)),
                x + 106, dustY - 1, dustColor(dust), true);
        text.draw(guiGraphics, font, GuiText.filter(be.getClientFilterPercent()), x, topPos + 129, w, 0xFF9096A5, true);

        // Draws the overclock dial at row 141 and the software row at 155.
        renderSharedRows(guiGraphics, mouseX, mouseY);

        // Fill dial between its buttons.
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.hosting.fill", be.getClientHostingFill()),
                x + ARROW_W + 4, topPos + FILL_ROW_Y + 2, w - 2 * (ARROW_W + 4), 0xFFE7E9EE, true);

        // Customers against capacity, then the market for this product.
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.hosting.customers",
                tenths(be.getClientModeCustomers()), tenths(be.getClientModeCapacity()),
                GuiText.tr(be.getClientEffectiveClass().translationKey())),
                x, topPos + CUSTOMER_ROW_Y, w, 0xFFE7E9EE, true);
        // Stock, orders and churn are each shown with one decimal through tenths.
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.hosting.market",
                tenths(be.getClientStock()), tenths(be.getClientOrders()), tenths(be.getClientChurn())),
                x, topPos + CUSTOMER_ROW_Y + LINE_HEIGHT, w, 0xFF9096A5, true);

        NetPanel.draw(guiGraphics, font, x, topPos + NET_ROW_Y, w, be.netLink().view(), 2);
        // The power lines start 2 * 9 + 2 = 20 pixels below the net panel's top.
        PowerPanel.draw(guiGraphics, font, x, topPos + NET_ROW_Y + 2 * 9 + 2, w, be.powerView());

        if (menu.showsModeRow()) {
            int my = topPos + HostingRackMenu.PLAYER_INV_TOP;
            String mode = GuiText.tr(be.getClientHostingMode().translationKey());
            int seconds = be.getClientModeSecondsLeft();
            // A positive countdown means a mode switch is pending: the label wraps the mode name
            // with the seconds left and turns amber, and otherwise it is teal.
            if (seconds > 0) mode = GuiText.tr("gui.datacenter.hosting.switching", mode, seconds);
            text.draw(guiGraphics, font, mode, x + ARROW_W + 4, my + 3, w - 2 * (ARROW_W + 4),
                    seconds > 0 ? 0xFFE8A33D : 0xFF4FD1C5, true);
        }
    }

    private static String tenths(double value) {
        // Locale.ROOT keeps the decimal point a '.' whatever the player's locale; 12.34 gives
        // "12.3".
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
