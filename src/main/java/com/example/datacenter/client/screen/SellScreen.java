/*
 * Lists the player's inventory stacks that some shop entry will buy, one row per stack, and lets
 * the player sell one stack or everything sell-all takes. Each row shows the per-item payout and
 * that payout as a percentage of the current new price. Every render, click, tooltip and scroll
 * rebuilds the list from the live client inventory through sellableStacks, so a row index is only
 * meaningful against the same scrollOffset and inventory. A row's sell button sends that stack's
 * inventory slot to the server. Sell-all takes two clicks: the first stores a timestamp in
 * sellAllArmedAt, and a second within CONFIRM_MILLIS sends the menu button id.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.network.SellItemPayload;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopEntry;
import com.example.datacenter.shop.ShopGroup;
import com.example.datacenter.shop.ShopMenu;
import com.example.datacenter.shop.ShopPricing;
import com.example.datacenter.util.UsdFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Sell tab: the player's inventory stacks the shop buys, each with its
 * sell-back payout and that payout's share of the new price. Sell-all needs a
 * second click to confirm.
 */
public class SellScreen extends ShopChromeScreen {

    /** Hint lines at the top of the content. */
    private static final int HINT_Y = 4;
    /**
     * The list starts below room for two hint lines: 4 + 24 = 28 pixels from the content top.
     */
    private static final int LIST_Y = HINT_Y + 24;
    /** Footer strip holding the running total and sell-all, under the scrollable list. */
    private static final int FOOTER_H = 22;
    /**
     * With CONTENT_H 250 this is 250 - 28 - 22 = 200 pixels, room for eight full 24-pixel rows.
     */
    private static final int LIST_H = CONTENT_H - LIST_Y - FOOTER_H;

    /** How long the first sell-all click stays armed. */
    private static final long CONFIRM_MILLIS = 3_000L;
    /**
     * Used both to draw rows and to turn a mouse y plus scrollOffset back into a row index, so
     * drawing and hit-testing agree.
     */
    private static final int ROW_H = 24;
    private static final int SELL_MIN_W = 34;
    private static final int SELL_H = 16;

    /** One sellable inventory stack and the shop entry it sells as. */
    private record SellableStack(int slot, ItemStack stack, ShopEntry entry) {}

    /**
     * Pixels scrolled from the top of the list, kept as a double and clamped to 0..maxScroll on
     * every render and every wheel event.
     */
    private double scrollOffset = 0;

    /** The full hint when it was cut to two lines, for its hover tooltip. */
    @Nullable private Component hintCut;

    /** When sell-all was first clicked; 0 while disarmed. */
    private long sellAllArmedAt = 0;

    public SellScreen(ShopMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    @Nullable
    protected ShopGroup activeGroup() {
        return null; // no group is selected while selling
    }

    @Override
    protected Action activeAction() {
        return Action.SELL;
    }

    /** Every inventory stack a shop entry buys, in slot order. */
    private List<SellableStack> sellableStacks() {
        List<SellableStack> result = new ArrayList<>();
        Player player = Minecraft.getInstance().player;
        // With no player the list is empty, so the empty message shows and sell-all has nothing to
        // take.
        if (player == null) return result;
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) continue;
            Optional<ShopEntry> entry = ShopCatalog.findSellableEntryFor(stack);
            // Copied into an effectively final local so the lambda below can capture it.
            int slot = i;
            // Stacks with no sellable entry are skipped, so a list index is not an inventory slot;
            // the real slot travels in the record and is what the server receives.
            entry.ifPresent(e -> result.add(new SellableStack(slot, stack, e)));
        }
        return result;
    }

    /** The sell-back payout for one item of the stack. */
    private long sellPrice(SellableStack sellable) {
        Minecraft mc = Minecraft.getInstance();
        // Without a client level the payout reads as 0; otherwise the per-item price comes from
        // ShopPricing for this entry and this exact stack.
        return mc.level == null ? 0L : ShopPricing.sellBackPriceUsdCents(
                sellable.entry(), sellable.stack(), mc.level);
    }

    /** The entry's current price plus its sellable container contents, for the "of new" share. */
    private static long newPrice(SellableStack sellable) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0L;
        // Example: an entry at 1000 cents holding a container with 2 sellable parts at 500 cents
        // each gives 1000 + 500 × 2 = 2000 cents.
        long total = ShopPricing.currentPriceUsdCents(sellable.entry(), mc.level);
        ItemContainerContents contents = sellable.stack().getOrDefault(
                DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        for (int i = 0; i < contents.getSlots(); i++) {
            ItemStack part = contents.getStackInSlot(i);
            if (part.isEmpty()) continue;
            Optional<ShopEntry> partEntry = ShopCatalog.findSellableEntryFor(part);
            if (partEntry.isPresent()) {
                // Each part counts at its own current price times its stack count; parts with no
                // sellable entry add nothing.
                total += ShopPricing.currentPriceUsdCents(partEntry.get(), mc.level) * part.getCount();
            }
        }
        return total;
    }

    private boolean sellAllArmed() {
        // Armed only for the first 3000 ms after the click: armed at t, it is still armed at t +
        // 2999 and not at t + 3000. A value of 0 is never armed.
        return sellAllArmedAt > 0 && System.currentTimeMillis() - sellAllArmedAt < CONFIRM_MILLIS;
    }

    private String sellAllLabel() {
        return Component.translatable(sellAllArmed() ? "shop.sell.all.confirm" : "shop.sell.all").getString();
    }

    /** Wide enough for either label, so arming does not shift the layout. */
    private int sellAllW() {
        return Math.max(buttonWidth(50, Component.translatable("shop.sell.all").getString()),
                buttonWidth(50, Component.translatable("shop.sell.all.confirm").getString()));
    }

    private int maxScroll(List<SellableStack> stacks) {
        // Example: 10 stacks are 240 pixels of rows, so with a 200-pixel list the offset can reach
        // 40; with 8 or fewer stacks it stays 0.
        return Math.max(0, stacks.size() * ROW_H - LIST_H);
    }

    private int sellW() {
        return buttonWidth(SELL_MIN_W, Component.translatable("shop.sell.button").getString());
    }

    @Override
    protected void renderContent(GuiGraphics guiGraphics, int x, int y, int mouseX, int mouseY, float partialTick) {
        // The sell-back factor is shown as a whole percentage, so 0.6 becomes 60.
        Component hint = Component.translatable("shop.sell.hint", Math.round(ShopPricing.sellBackFactor() * 100.0));
        int hintY = y + HINT_Y;
        List<String> hintLines = new ArrayList<>();
        for (FormattedText line : font.getSplitter().splitLines(
                hint, CONTENT_W - 12, Style.EMPTY)) {
            hintLines.add(line.getString());
        }
        // At most two lines; a longer hint is cut and shown whole in a tooltip.
        hintCut = hintLines.size() > 2 ? hint : null;
        if (hintCut != null) {
            // Everything after the first line is joined into the second line and trimmed to the
            // content width, so the second visible line ends the cut text.
            hintLines.set(1, trimToWidth(String.join(" ", hintLines.subList(1, hintLines.size())),
                    CONTENT_W - 12));
        }
        for (int i = 0; i < Math.min(2, hintLines.size()); i++) {
            guiGraphics.drawString(font, hintLines.get(i), x + 6, hintY, 0xFF9096A5, false);
            hintY += font.lineHeight + 1;
        }

        // One-pixel divider just above the list, separating it from the hint.
        guiGraphics.fill(x + 3, y + LIST_Y - 3, x + CONTENT_W - 3, y + LIST_Y - 2, 0xFF0A0B0E);
        List<SellableStack> stacks = sellableStacks();
        int maxScroll = maxScroll(stacks);
        // Re-clamped each frame because the inventory can shrink between scrolls, which would
        // otherwise leave the offset past the last row.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        int listTop = y + LIST_Y;
        if (stacks.isEmpty()) {
            guiGraphics.drawString(font, Component.translatable("shop.sell.empty").getString(),
                    x + 6, listTop + 6, 0xFF9096A5, false);
        }
        // Clipping keeps rows that are partly scrolled out from drawing over the hint or footer.
        guiGraphics.enableScissor(x, listTop, x + CONTENT_W, listTop + LIST_H);
        // Example: scrollOffset 30 starts at row 1 (30 / 24) drawn 6 pixels above listTop (30 %
        // 24), so row 0 is skipped and row 1 shows partly.
        int firstRow = (int) (scrollOffset / ROW_H);
        int rowY = listTop - (int) (scrollOffset % ROW_H);
        for (int i = firstRow; i < stacks.size() && rowY < listTop + LIST_H; i++, rowY += ROW_H) {
            renderRow(guiGraphics, stacks.get(i), x + 2, rowY, mouseX, mouseY, listTop);
        }
        guiGraphics.disableScissor();
        // The scrollbar is sized from the full row height of every stack, not only the visible
        // ones.
        scrollbar(guiGraphics, x + CONTENT_W - 4, listTop, LIST_H, scrollOffset, stacks.size() * ROW_H);

        // Footer: totals and the sell-all button, outside the clipped list.
        int footerY = listTop + LIST_H;
        guiGraphics.fill(x + 3, footerY, x + CONTENT_W - 3, footerY + 1, 0xFF0A0B0E);
        long total = 0;
        int items = 0;
        Inventory inventory = Minecraft.getInstance().player == null
                ? null : Minecraft.getInstance().player.getInventory();
        for (SellableStack sellable : stacks) {
            // Total only what sell-all would take.
            if (inventory != null && ShopMenu.sellAllTakes(inventory, sellable.slot(), sellable.stack())) {
                // The line total is the per-item payout times the stack count.
                total += sellPrice(sellable) * sellable.stack().getCount();
                items += sellable.stack().getCount();
            }
        }
        // Sell-all is right-aligned in the footer, 6 pixels from the content edge.
        int bx = x + CONTENT_W - 6 - sellAllW();
        int by = footerY + 4;
        String sum = Component.translatable("shop.sell.total", items, UsdFormat.format(total)).getString();
        // The total text may use the width up to the button, minus 6 pixels of margin on each
        // side.
        text.draw(guiGraphics, font, sum, x + 6, by + 5, bx - x - 12,
                total > 0 ? 0xFFE7E9EE : 0xFF9096A5, false);
        // Once the confirm window has passed, the timestamp is cleared so the button draws
        // normally again.
        if (!sellAllArmed()) sellAllArmedAt = 0;
        if (sellAllArmed()) {
            // Armed: drawn as a warning until the confirming click.
            guiGraphics.fill(bx, by, bx + sellAllW(), by + SELL_H, 0xFFE8A33D);
            String label = sellAllLabel();
            guiGraphics.drawString(font, label,
                    bx + (sellAllW() - font.width(label)) / 2, by + 4 + 1, 0xFF0A0B0E, false);
        } else {
            // The normal button is greyed out when sell-all would earn nothing; contentClicked
            // makes the same check itself before arming.
            button(guiGraphics, bx, by, sellAllW(), SELL_H, sellAllLabel(), total > 0, mouseX, mouseY);
        }
    }

    private void renderRow(GuiGraphics guiGraphics, SellableStack sellable, int x, int y,
                           int mouseX, int mouseY, int listTop) {
        int rowW = CONTENT_W - 8;
        // The hover band is clipped to the visible list, so a half-visible row only highlights
        // inside the list area.
        boolean hovered = mouseY >= Math.max(y, listTop)
                && mouseY < Math.min(y + ROW_H, listTop + LIST_H)
                && mouseX >= x && mouseX < x + rowW;
        if (hovered) guiGraphics.fill(x, y, x + rowW, y + ROW_H - 1, HOVER_BG);

        ItemStack stack = sellable.stack();
        guiGraphics.renderItem(stack, x + 3, y + 4);
        guiGraphics.renderItemDecorations(font, stack, x + 3, y + 4);

        // The sell button sits at the right end of the row; render and contentClicked rebuild this
        // same x from the content left edge to hit-test it.
        int sellX = x + rowW - sellW() - 2;
        int textX = x + 3 + ICON_SIZE + 5;
        guiGraphics.drawString(font,
                trimToWidth(stack.getHoverName().getString(), sellX - textX - 4), textX, y + 3,
                0xFFE7E9EE, false);
        long payout = sellPrice(sellable);
        String paid = "+" + UsdFormat.format(payout);
        guiGraphics.drawString(font, paid, textX, y + 13, 0xFF3FBF6F, false);
        // Example: a payout of 600 against a new price of 2000 shows 30%; with a new price of 0
        // the share is left out, which also avoids dividing by zero.
        long fresh = newPrice(sellable);
        if (fresh > 0) {
            String share = " \u00b7 " + Component.translatable("shop.sell.of_new",
                    Math.round(payout * 100.0 / fresh)).getString();
            int shareX = textX + font.width(paid);
            guiGraphics.drawString(font, trimToWidth(share, sellX - shareX - 4),
                    shareX, y + 13, 0xFF9096A5, false);
        }

        // Row sell buttons are always drawn enabled, since every listed stack has a sellable
        // entry.
        button(guiGraphics, sellX, y + 4, sellW(), SELL_H,
                Component.translatable("shop.sell.button").getString(), true, mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // The full hint tooltip shows only when the hint was cut and the mouse is over the hint
        // band above the list divider. Returning then keeps an item tooltip from drawing over it.
        if (hintCut != null
                && mouseX >= contentLeft() && mouseX < contentLeft() + CONTENT_W
                && mouseY >= contentTop() + HINT_Y && mouseY < contentTop() + LIST_Y - 3) {
            guiGraphics.renderTooltip(font, font.split(hintCut, 200), mouseX, mouseY);
            return;
        }
        int listTop = contentTop() + LIST_Y;
        int x = contentLeft() + 2;
        // Same sell-button x as renderRow: x + (CONTENT_W - 8) - sellW() - 2. The item tooltip
        // stops 4 pixels before it.
        int sellX = x + CONTENT_W - 8 - sellW() - 2;
        // Item tooltip over a row of the list, left of its sell button.
        if (mouseX < x || mouseX >= sellX - 4 || mouseY < listTop || mouseY >= listTop + LIST_H) {
            return;
        }
        List<SellableStack> stacks = sellableStacks();
        // Example: the mouse 50 pixels below listTop with scrollOffset 30 hits row (50 + 30) / 24
        // = 3.
        int rowIndex = (int) ((mouseY - listTop + scrollOffset) / ROW_H);
        if (rowIndex >= 0 && rowIndex < stacks.size()) {
            guiGraphics.renderTooltip(font, stacks.get(rowIndex).stack(), mouseX, mouseY);
        }
    }

    @Override
    protected boolean contentClicked(double mouseX, double mouseY, int button) {
        // Sell-all sits in the footer below the list; each row has its own sell button.
        int listTop = contentTop() + LIST_Y;
        int footerY = listTop + LIST_H;
        int bx = contentLeft() + CONTENT_W - 6 - sellAllW();
        int by = footerY + 4;
        if (mouseX >= bx && mouseX < bx + sellAllW() && mouseY >= by && mouseY < by + SELL_H) {
            // Nothing that sell-all would take should not arm, and the first click only arms.
            Player player = Minecraft.getInstance().player;
            // The click is still consumed when nothing would be taken, so it neither arms sell-all
            // nor falls through to other handlers.
            if (player == null || sellableStacks().stream().noneMatch(s -> ShopMenu.sellAllTakes(
                    player.getInventory(), s.slot(), s.stack()))) return true;
            if (sellAllArmed()) {
                // Cleared before sending, so a further click starts a new two-step confirm instead
                // of selling again.
                sellAllArmedAt = 0;
                Minecraft mc = Minecraft.getInstance();
                if (mc.gameMode != null) {
                    // The vanilla game-mode call sends this button id to the open server menu,
                    // which does the selling there.
                    mc.gameMode.handleInventoryButtonClick(menu.containerId, ShopMenu.SELL_ALL_ID);
                }
            } else {
                // The first click only records the time; renderContent and the next click read it
                // through sellAllArmed.
                sellAllArmedAt = System.currentTimeMillis();
            }
            return true;
        }
        // Clicks outside the list height are not for the rows, so they are left to other handlers.
        if (mouseY < listTop || mouseY >= listTop + LIST_H) return false;

        // Same sell button position as in renderRow.
        int rowX = contentLeft() + 2;
        int sellX = rowX + CONTENT_W - 8 - sellW() - 2;
        if (mouseX >= sellX && mouseX < sellX + sellW()) {
            List<SellableStack> stacks = sellableStacks();
            int rowIndex = (int) ((mouseY - listTop + scrollOffset) / ROW_H);
            // The list is rebuilt here, so a row index past the current stacks is ignored.
            if (rowIndex < 0 || rowIndex >= stacks.size()) return false;
            // Only the inventory slot is sent.
            PacketDistributor.sendToServer(new SellItemPayload(stacks.get(rowIndex).slot()));
            return true;
        }
        return false; // the row body is not clickable
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int listTop = contentTop() + LIST_Y;
        if (mouseX >= contentLeft() && mouseX < contentLeft() + CONTENT_W
                && mouseY >= listTop && mouseY < listTop + LIST_H) {
            // Each wheel notch moves one row: scrollY +1 lowers the offset by 24 pixels, clamped
            // to 0..maxScroll.
            scrollOffset = Math.max(0, Math.min(scrollOffset - scrollY * ROW_H, maxScroll(sellableStacks())));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
