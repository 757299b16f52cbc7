/*
 * Draws the frame shared by the shop's tab screens and routes their input. renderBg paints the
 * panel, a header with the title, a middle receipt-or-date line and the client balance, a sidebar
 * of group entries followed by action entries, and the inset pane. It then calls the subclass's
 * renderContent with the pane's top-left corner. mouseClicked checks left clicks against the
 * sidebar first, switching screens through openGroup or openAction, and only then offers the click
 * to contentClicked. activeGroup and activeAction drive the sidebar highlight. A remote menu shows
 * no groups and only the wallet action.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.network.OpenReorderMenuPayload;
import com.example.datacenter.shop.ShopGroup;
import com.example.datacenter.shop.ShopMenu;
import com.example.datacenter.util.UsdFormat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Shared frame for the shop's tabbed views: the tech panel, a header with the
 * balance, a left sidebar with one entry per group and action, and an inset
 * content area. Each tab screen extends this and fills in the content.
 */
public abstract class ShopChromeScreen extends TechPanelScreen<ShopMenu> {

    protected static final int WIDTH = 360;
    protected static final int HEIGHT = 280;
    protected static final int HEADER_H = 20;

    protected static final int SIDEBAR_X = 6;
    /**
     * The sidebar and content pane both start 4 pixels under the header divider, at y 24.
     */
    protected static final int SIDEBAR_Y = HEADER_H + 4;
    protected static final int SIDEBAR_W = 92;
    /**
     * Entries are filled one pixel shorter than this, leaving a 1-pixel gap; clicks use the same
     * shorter height.
     */
    protected static final int ENTRY_H = 17;
    protected static final int ACTION_GAP = 4;

    /**
     * The pane starts after the sidebar plus margins: 6 + 92 + 6 = 104.
     */
    protected static final int CONTENT_X = SIDEBAR_X + SIDEBAR_W + 6;
    protected static final int CONTENT_Y = SIDEBAR_Y;
    /**
     * 360 - 104 - 6 = 250 pixels wide.
     */
    protected static final int CONTENT_W = WIDTH - CONTENT_X - 6;
    /**
     * 280 - 24 - 6 = 250 pixels tall.
     */
    protected static final int CONTENT_H = HEIGHT - CONTENT_Y - 6;

    /** Pane and hover fills shared across the tab screens. */
    protected static final int PANE_BG = 0xFF181B21;
    protected static final int HOVER_BG = 0xFF2A2E38;
    /** Icon size in the sidebar and item rows. */
    protected static final int ICON_SIZE = 16;

    /** An action in the sidebar's second block, below the groups. */
    protected enum Action {
        /**
         * The icon name becomes the texture file textures/gui/shop/<icon>.png in the datacenter
         * namespace.
         */
        WALLET("shop.wallet", "wallet"),
        SELL("shop.sell", "sell"),
        REORDER("shop.reorder", "reorder");

        final String translationKey;
        final String iconName;

        Action(String translationKey, String iconName) {
            this.translationKey = translationKey;
            this.iconName = iconName;
        }
    }

    protected ShopChromeScreen(ShopMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Set before the screen is initialised, so the container screen centres leftPos and topPos
        // on a 360×280 panel.
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
    }

    // Content-area helpers ---------------------------------------------------------

    /** The sidebar group this tab represents, highlighted in the sidebar. */
    @Nullable
    protected abstract ShopGroup activeGroup();

    /** The sidebar action this tab represents, highlighted in the sidebar. */
    @Nullable
    protected abstract Action activeAction();

    /** Paints the tab's content inside the content area. */
    protected abstract void renderContent(GuiGraphics guiGraphics, int x, int y, int mouseX, int mouseY, float partialTick);

    /** Handles a click inside the content area. Returns true when consumed. */
    protected boolean contentClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    /** Swaps to another sidebar group without leaving the shop. */
    protected void openGroup(ShopGroup group) {
        // Builds a new ShopScreen on the same menu and replaces this screen. Unlike openAction
        // there is no check for the group already shown, so it is rebuilt.
        this.minecraft.setScreen(new ShopScreen(this.menu, this.minecraft.player.getInventory(), this.title, group));
    }

    /** Swaps to a sidebar action's tab screen; reorder asks the server to open its menu. */
    protected void openAction(Action action) {
        // Clicking the action this tab already represents does nothing.
        if (action == activeAction()) return;
        switch (action) {
            case WALLET -> this.minecraft.setScreen(new WalletScreen(this.menu, this.minecraft.player.getInventory(), this.title));
            case SELL -> this.minecraft.setScreen(new SellScreen(this.menu, this.minecraft.player.getInventory(), this.title));
            // No screen is set here; the server is asked to open the reorder menu instead.
            case REORDER -> PacketDistributor.sendToServer(new OpenReorderMenuPayload());
        }
    }

    @Override
    public void onClose() {
        // Closing the shop from any tab clears the shop search.
        ShopScreen.forgetSearch();
        super.onClose();
    }

    protected int contentLeft() {
        return this.leftPos + CONTENT_X;
    }

    protected int contentTop() {
        return this.topPos + CONTENT_Y;
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // No default labels; the header is drawn in renderBg.
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Order matters: the panel, header and sidebar come first, then a 1-pixel dark border and
        // the pane fill, and the tab content last so it draws on top.
        TechPanel.background(guiGraphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        renderHeader(guiGraphics);
        renderSidebar(guiGraphics, mouseX, mouseY);

        int x = contentLeft();
        int y = contentTop();
        guiGraphics.fill(x - 1, y - 1, x + CONTENT_W + 1, y + CONTENT_H + 1, 0xFF0A0B0E);
        guiGraphics.fill(x, y, x + CONTENT_W, y + CONTENT_H, PANE_BG);
        renderContent(guiGraphics, x, y, mouseX, mouseY, partialTick);
    }

    private void renderHeader(GuiGraphics guiGraphics) {
        int y = this.topPos + 6;
        guiGraphics.drawString(this.font, Component.translatable("shop.title").getString(),
                this.leftPos + 8, y, 0xFF4FD1C5, true);
        Minecraft mc = Minecraft.getInstance();
        String usd = UsdFormat.format(this.menu.getClientUsdCents());
        guiGraphics.drawString(this.font, usd,
                this.leftPos + this.imageWidth - 8 - this.font.width(usd), y, 0xFF3FBF6F, true);
        // Between title and balance: the current receipt, else the in-game date.
        int left = this.leftPos + 8 + this.font.width(Component.translatable("shop.title").getString()) + 8;
        int right = this.leftPos + this.imageWidth - 8 - this.font.width(usd) - 8;
        String receipt = ShopReceipt.current();
        String middle = receipt != null ? receipt
                : (mc.level != null ? MiningEra.currentDate(mc.level).toString() : null);
        if (middle != null) {
            String shown = GuiText.fit(this.font, middle, right - left);
            // Centred on the whole panel, then clamped so the text never crosses either bound; a
            // wide balance pushes it left.
            int x = Math.max(left, Math.min(right - this.font.width(shown),
                    this.leftPos + (this.imageWidth - this.font.width(shown)) / 2));
            // When fitting shortened the text, the full text is registered with text.tip over the
            // shown span.
            if (!shown.equals(middle)) text.tip(x, y - 1, this.font.width(shown), 10, middle);
            guiGraphics.drawString(this.font, shown, x, y,
                    receipt != null ? 0xFF3FBF6F : 0xFF9096A5, true);
        }
        // Teal divider under the header, inset 6 pixels on each side.
        guiGraphics.fill(this.leftPos + 6, this.topPos + HEADER_H,
                this.leftPos + this.imageWidth - 6, this.topPos + HEADER_H + 1, 0xFF2C6E68);
    }

    /** The groups in the sidebar; none for a remote shop. */
    protected ShopGroup[] groups() {
        return this.menu.isRemote() ? new ShopGroup[0] : ShopGroup.values();
    }

    /** The actions in the sidebar; only the wallet for a remote shop. */
    protected Action[] actions() {
        // A remote shop gets only the wallet, so the sell and reorder tabs cannot be reached from
        // its sidebar.
        return this.menu.isRemote() ? new Action[] {Action.WALLET} : Action.values();
    }

    private void renderSidebar(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        for (int i = 0; i < groups().length; i++) {
            ShopGroup group = groups()[i];
            renderEntry(guiGraphics, sidebarEntryY(i), group.iconName(),
                    Component.translatable(group.getTranslationKey()).getString(),
                    group == activeGroup(), mouseX, mouseY);
        }
        for (int i = 0; i < actions().length; i++) {
            Action action = actions()[i];
            renderEntry(guiGraphics, sidebarActionY(i), action.iconName,
                    Component.translatable(action.translationKey).getString(),
                    action == activeAction(), mouseX, mouseY);
        }
    }

    private void renderEntry(GuiGraphics guiGraphics, int y, String icon, String label,
                             boolean selected, int mouseX, int mouseY) {
        int x = this.leftPos + SIDEBAR_X;
        boolean hovered = mouseX >= x && mouseX < x + SIDEBAR_W
                && mouseY >= y && mouseY < y + ENTRY_H - 1;
        int bg = selected ? 0xFF2C6E68
                : (hovered ? HOVER_BG : 0xFF20232C);
        guiGraphics.fill(x, y, x + SIDEBAR_W, y + ENTRY_H - 1, bg);
        if (selected) {
            guiGraphics.fill(x, y, x + 2, y + ENTRY_H - 1, 0xFF4FD1C5);
        }
        ResourceLocation iconLocation = ResourceLocation.fromNamespaceAndPath(
                "datacenter", "textures/gui/shop/" + icon + ".png");
        guiGraphics.blit(iconLocation, x + 4, y, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        int textColor = selected ? 0xFFE7E9EE : (hovered ? 0xFFE7E9EE : 0xFF9096A5);
        text.draw(guiGraphics, this.font, label, x + 4 + ICON_SIZE + 2, y + 4,
                SIDEBAR_W - ICON_SIZE - 8, textColor, false);
    }

    private int sidebarEntryY(int index) {
        return this.topPos + SIDEBAR_Y + index * ENTRY_H;
    }

    private int sidebarActionY(int index) {
        // Actions start below every group entry plus a 4-pixel gap. Example: with 5 groups the
        // first action is at topPos + 24 + 85 + 4. With no groups the actions start at the top of
        // the sidebar.
        return this.topPos + SIDEBAR_Y + groups().length * ENTRY_H + ACTION_GAP + index * ENTRY_H;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button hits sidebar entries or the content area; other buttons go straight
        // to the parent handler.
        if (button == 0) {
            int x = this.leftPos + SIDEBAR_X;
            if (mouseX >= x && mouseX < x + SIDEBAR_W) {
                for (int i = 0; i < groups().length; i++) {
                    int y = sidebarEntryY(i);
                    // Uses the same ENTRY_H - 1 height that renderEntry fills, so the gap between
                    // entries is not clickable.
                    if (mouseY >= y && mouseY < y + ENTRY_H - 1) {
                        openGroup(groups()[i]);
                        return true;
                    }
                }
                for (int i = 0; i < actions().length; i++) {
                    int y = sidebarActionY(i);
                    if (mouseY >= y && mouseY < y + ENTRY_H - 1) {
                        openAction(actions()[i]);
                        return true;
                    }
                }
            }
            // Any left click not on a sidebar entry reaches contentClicked, even outside the pane,
            // so each tab checks its own bounds.
            if (contentClicked(mouseX, mouseY, button)) return true;
        }
        // Unhandled clicks fall through to the container screen's normal handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    // Shared widgets ---------------------------------------------------------------

    protected int chip(GuiGraphics guiGraphics, int x, int y, int h, String label, boolean selected, int mouseX, int mouseY) {
        // Uses the default padding of 8 pixels.
        return chip(guiGraphics, x, y, h, label, selected, mouseX, mouseY, 8);
    }

    /** A filter chip; returns its width so callers can lay out the next one. */
    protected int chip(GuiGraphics guiGraphics, int x, int y, int h, String label,
                       boolean selected, int mouseX, int mouseY, int pad) {
        int w = this.font.width(label) + pad;
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int bg = selected ? 0xFF4FD1C5 : (hovered ? HOVER_BG : 0xFF20232C);
        guiGraphics.fill(x, y, x + w, y + h, bg);
        int color = selected ? 0xFF0A0B0E : (hovered ? 0xFFE7E9EE : 0xFF9096A5);
        // Half the padding on each side centres the label horizontally.
        guiGraphics.drawString(this.font, label, x + pad / 2, y + (h - 8) / 2 + 1, color, false);
        return w;
    }

    /**
     * The widest padding, from 8 down to 1, at which the chips fit the
     * available width; 0 when none fits.
     */
    protected int chipPad(int available, List<String> labels) {
        // Each label is counted with 2 extra pixels on top of its padding.
        int used = 0;
        for (String label : labels) used += this.font.width(label) + 2;
        for (int pad = 8; pad > 2; pad -= 2) {
            // Example: labels 30 and 40 wide give used = 74; with 90 available, pad 8 needs 74 +
            // 16 = 90 and fits. With 85 available, pad 8 fails and pad 4 (74 + 8 = 82) is chosen.
            if (used + pad * labels.size() <= available) return pad;
        }
        for (int pad = 2; pad > 0; pad--) {
            if (used + pad * labels.size() <= available) return pad;
        }
        return 0;
    }

    /** A button at least min wide and wide enough for its label. */
    protected int buttonWidth(int min, String label) {
        // Six pixels of padding around the label, never narrower than min.
        return Math.max(min, this.font.width(label) + 6);
    }

    protected void button(GuiGraphics guiGraphics, int x, int y, int w, int h, String label, boolean enabled, int mouseX, int mouseY) {
        // A disabled button never shows hover, whatever the mouse position.
        boolean hovered = enabled && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int bg = !enabled ? 0xFF20232C : (hovered ? 0xFF4FD1C5 : 0xFF3FBF6F);
        guiGraphics.fill(x, y, x + w, y + h, bg);
        int color = enabled ? 0xFF0A0B0E : 0xFF9096A5;
        guiGraphics.drawString(this.font, label, x + (w - this.font.width(label)) / 2, y + (h - 8) / 2 + 1, color, false);
    }

    protected void scrollbar(GuiGraphics guiGraphics, int x, int y, int h, double offset, int contentHeight) {
        // No bar is drawn when the content fits, which also keeps the division below from using
        // zero.
        if (contentHeight <= h) return;
        guiGraphics.fill(x, y, x + 2, y + h, 0xFF0A0B0E);
        // Example: a 100-pixel track over 400 pixels of content gives a 25-pixel thumb (never
        // below 8). Offset 150 of the maximum 300 puts it at y + 75 × 0.5 = y + 37.
        int thumbH = Math.max(8, (int) ((long) h * h / contentHeight));
        int thumbY = y + (int) ((h - thumbH) * (offset / (contentHeight - h)));
        guiGraphics.fill(x, thumbY, x + 2, thumbY + thumbH, 0xFF2C6E68);
    }

    /** Single-line truncation shared by the tab rows. */
    protected String trimToWidth(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) return text;
        // Room is kept for the ellipsis before cutting. When maxWidth is narrower than the
        // ellipsis, only the ellipsis remains.
        return this.font.plainSubstrByWidth(text, Math.max(0, maxWidth - this.font.width("...")))
                + "...";
    }
}
