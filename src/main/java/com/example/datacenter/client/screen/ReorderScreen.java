package com.example.datacenter.client.screen;

import com.example.datacenter.shop.ReorderMenu;
import com.example.datacenter.util.UsdFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Reorder: the server to copy goes in the slot, the panel shows the quote for a new one with the
 * same parts, and Reorder buys it. The receipt or refusal shows in the header.
 */
public class ReorderScreen extends TechPanelScreen<ReorderMenu> {

    private Button reorder;

    public ReorderScreen(ReorderMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        this.inventoryLabelY = 73;
    }

    @Override
    protected void init() {
        super.init();
        reorder = addMenuButton(106, 36, 62, Component.translatable("gui.datacenter.reorder.buy"), ReorderMenu.BUTTON_REORDER);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);
        slotFrames(guiGraphics, 0xFF4FD1C5);
        int x = leftPos + 8;
        int w = imageWidth - 16;
        long quote = menu.getClientQuoteUsdCents();
        reorder.active = quote != ReorderMenu.NO_QUOTE;
        String line = menu.getTemplate().isEmpty() ? GuiText.tr("gui.datacenter.reorder.hint")
                : quote == ReorderMenu.NO_QUOTE ? GuiText.tr("gui.datacenter.reorder.unavailable")
                : GuiText.tr("gui.datacenter.reorder.quote", UsdFormat.format(quote));
        text.draw(guiGraphics, font, line, x, topPos + 20, w,
                quote == ReorderMenu.NO_QUOTE ? 0xFF9096A5 : 0xFF3FBF6F, true);
        // The receipt (or refusal) of the last purchase.
        String receipt = ShopReceipt.current();
        if (receipt != null) text.draw(guiGraphics, font, receipt, x, topPos + 58, w, 0xFFE7E9EE, true);
    }
}
