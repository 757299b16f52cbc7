/*
 * Shows the grid connection cabinet from values the block entity holds on the client. It lists
 * draw against the limit, a site-capacity bar, the tariff now and next year, the bill, the wallet,
 * lifetime energy and pay, and the pace. A cursor y moves down by LINE, or by a custom amount
 * around the bar, as each line is drawn. Six step buttons send ids 0 to 5 and one more button
 * sends the unlimited id; the menu applies the changes.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.power.GridConnectionBlockEntity;
import com.example.datacenter.power.GridConnectionMenu;
import com.example.datacenter.util.UsdFormat;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The grid connection cabinet: what it draws against its limit and the site's capacity, the
 * tariff, the bill and the wallet, and the buttons that step or remove the draw limit.
 */
public class GridConnectionScreen extends TechPanelScreen<GridConnectionMenu> {

    private static final int LINE = 10;
    /** The limit steps the buttons 0..5 send, as the menu applies them. */
    private static final String[] STEP_LABELS = {"-100", "-10", "-1", "+1", "+10", "+100"};

    public GridConnectionScreen(GridConnectionMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 196;
        this.imageHeight = 172;
    }

    @Override
    protected void init() {
        super.init();
        int w = 28;
        for (int i = 0; i < STEP_LABELS.length; i++) {
            // Buttons are 28 pixels wide with 2-pixel gaps, starting at x 8, 38, 68, 98, 128 and
            // 158; the last ends at 186.
            addMenuButton(8 + i * (w + 2), 128, w, Component.literal(STEP_LABELS[i]), i);
        }
        addMenuButton(8, 148, imageWidth - 16, Component.translatable("gui.datacenter.grid.unlimited"),
                GridConnectionMenu.BUTTON_UNLIMITED);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // No player inventory on this panel.
        renderTitleOnly(guiGraphics);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);
        GridConnectionBlockEntity be = menu.getBlockEntity();
        int x = leftPos + 8;
        int w = imageWidth - 16;
        int y = topPos + 22;

        int limitKw = be.getClientLimitKw();
        // A limit of zero or less reads as "no limit".
        String limit = limitKw <= 0 ? GuiText.tr("gui.datacenter.grid.no_limit")
                : GuiText.tr("gui.datacenter.grid.limit", limitKw);
        // FE per tick reads as watts, so a kilowatt is 1000 of them.
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.grid.draw",
                kw(be.getClientDrawFe()), limit), x, y, w, 0xFFE7E9EE, true);
        y += LINE;
        int siteKw = be.getClientSiteCapacityKw();
        // Example: 45,000 FE used on a 50 kW site gives 45000 / 50000 = 0.9. A site with no
        // capacity gives 0 instead of dividing by zero.
        float siteFrac = siteKw <= 0 ? 0f : be.getClientSiteUsedFe() / (siteKw * 1000f);
        // The bar turns red once use reaches or passes capacity.
        TechPanel.bar(guiGraphics, x, y + 1, w, 5, siteFrac, siteFrac >= 1f ? 0xFFE0554F : 0xFF4FD1C5);
        y += 8;
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.grid.site", kw(be.getClientSiteUsedFe()),
                siteKw), x, y, w, 0xFF9096A5, true);
        y += LINE + 2;

        // Prices arrive in hundredths of a cent, so 1234 shows as "12.34" cents.
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.grid.price",
                cents(be.getClientPriceHundredths()), cents(be.getClientNextYearPriceHundredths())),
                x, y, w, 0xFFE7E9EE, true);
        y += LINE;
        boolean unpaid = be.isClientUnpaid();
        // An unpaid bill switches to its own text key and turns red.
        text.draw(guiGraphics, font, GuiText.tr(unpaid ? "gui.datacenter.grid.owed_unpaid" : "gui.datacenter.grid.owed",
                UsdFormat.format(be.getClientOwedCents())), x, y, w, unpaid ? 0xFFE0554F : 0xFFE7E9EE, true);
        y += LINE;
        // The wallet is shown in full if it fits in 90 pixels, otherwise in short form such as
        // $12.3k.
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.grid.wallet",
                GuiText.usd(font, be.getClientWalletCents(), 90)), x, y, w, 0xFF3FBF6F, true);
        y += LINE;
        // Watt-hours become kilowatt-hours by integer division, so 1999 Wh shows as 1.
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.grid.lifetime",
                GuiText.compactNumber(be.getClientLifetimeWh() / 1000), UsdFormat.format(be.getClientLifetimePaidCents())),
                x, y, w, 0xFF9096A5, true);
        y += LINE;
        // The pace is stored in millionths of an hour per tick: 50,000 shows as "0.050".
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.grid.pace",
                String.format(Locale.ROOT, "%.3f", be.getClientHoursPerTickMicro() / 1_000_000d)),
                x, y, w, 0xFF9096A5, true);
    }

    private static String kw(long fe) {
        // Example: 2500 FE gives "2.5", one decimal with a dot in every locale.
        return String.format(Locale.ROOT, "%.1f", fe / 1000d);
    }

    /** Hundredths of a cent as cents with two decimals. */
    private static String cents(int hundredths) {
        return String.format(Locale.ROOT, "%.2f", hundredths / 100d);
    }
}
