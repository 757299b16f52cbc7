/*
 * Draws the bank terminal with the wallet and savings balances the menu holds on the client. It
 * lays out two rows of three deposit and withdraw buttons and one row of two voucher buttons. Each
 * button carries a BankTerminalMenu button id, so the screen only displays values and sends
 * choices; the balance changes themselves happen in the menu.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.bank.Bank;
import com.example.datacenter.bank.BankTerminalMenu;
import com.example.datacenter.util.UsdFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The bank terminal: wallet and savings balances, deposit and withdraw buttons, and vouchers. */
public class BankTerminalScreen extends TechPanelScreen<BankTerminalMenu> {

    public BankTerminalScreen(BankTerminalMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 196;
        this.imageHeight = 150;
    }

    @Override
    protected void init() {
        super.init();
        int w = 58;
        // Three 58-pixel columns with 3-pixel gaps start at 8, 69 and 130, so the last one ends at
        // 188, 8 pixels inside the 196-pixel panel.
        int[] x = {8, 8 + w + 3, 8 + 2 * (w + 3)};
        // Deposits sit on the row at y 50 and withdrawals on the row at y 80, in matching columns
        // of 100, 1k and all.
        addMenuButton(x[0], 50, w, Component.translatable("gui.datacenter.bank.deposit_100"), BankTerminalMenu.BUTTON_DEPOSIT_100);
        addMenuButton(x[1], 50, w, Component.translatable("gui.datacenter.bank.deposit_1k"), BankTerminalMenu.BUTTON_DEPOSIT_1K);
        addMenuButton(x[2], 50, w, Component.translatable("gui.datacenter.bank.deposit_all"), BankTerminalMenu.BUTTON_DEPOSIT_ALL);
        addMenuButton(x[0], 80, w, Component.translatable("gui.datacenter.bank.withdraw_100"), BankTerminalMenu.BUTTON_WITHDRAW_100);
        addMenuButton(x[1], 80, w, Component.translatable("gui.datacenter.bank.withdraw_1k"), BankTerminalMenu.BUTTON_WITHDRAW_1K);
        addMenuButton(x[2], 80, w, Component.translatable("gui.datacenter.bank.withdraw_all"), BankTerminalMenu.BUTTON_WITHDRAW_ALL);
        // Two equal buttons with a 3-pixel gap: (196 - 16 - 3) / 2 = 88 pixels, placed at 8 and
        // 99.
        int half = (imageWidth - 16 - 3) / 2;
        // The buy label shows the voucher price from Bank.VOUCHER_CENTS, so the button text
        // follows that constant.
        addMenuButton(8, 120, half, Component.translatable("gui.datacenter.bank.buy_voucher",
                UsdFormat.format(Bank.VOUCHER_CENTS)), BankTerminalMenu.BUTTON_BUY_VOUCHER);
        addMenuButton(8 + half + 3, 120, half, Component.translatable("gui.datacenter.bank.cash_voucher"),
                BankTerminalMenu.BUTTON_CASH_VOUCHER);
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
        // Wallet in green and savings in light grey, both formatted from cents.
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.bank.wallet",
                UsdFormat.format(menu.getClientWalletCents())), x, topPos + 22, w, 0xFF3FBF6F, true);
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.bank.savings",
                UsdFormat.format(menu.getClientSavingsCents())), x, topPos + 34, w, 0xFFE7E9EE, true);
        // Heading for the voucher buttons below it at y 120; drawn uncut because it has no width
        // limit.
        guiGraphics.drawString(font, GuiText.tr("gui.datacenter.bank.vouchers"), x, topPos + 108, 0xFF9096A5, false);
    }
}
