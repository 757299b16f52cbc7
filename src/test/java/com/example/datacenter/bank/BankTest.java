/*
 * Drives the bank terminal the way a client does, sending button ids through the player's
 * connection and then checking wallet USD, bank savings and payment vouchers. Before each test a
 * terminal is placed at a fresh spot and opened, and the wallet is topped up by command at
 * permission level 2. After each test the container is closed.
 */
package com.example.datacenter.bank;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.wallet.Wallet;
import com.example.datacenter.wallet.WalletOwners;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BankTest extends TestHost {
    /**
     * The wallet is bound to the shared test player, so its balance carries across tests, and each
     * test works with differences from a starting balance.
     */
    private final Wallet wallet = Wallet.of(PLAYER);

    @BeforeEach
    void openTerminal() {
        BlockPos pos = area();
        place(ModBlocks.BANK_TERMINAL_ITEM.get(), pos);
        use(pos, ItemStack.EMPTY);
        assertInstanceOf(BankTerminalMenu.class, PLAYER.containerMenu);
        command("addusd Dev 3000", 2);
    }

    @AfterEach
    void close() {
        PLAYER.closeContainer();
    }

    private static int vouchers() {
        // Sums the voucher counts over the main inventory stacks, so split stacks still count in
        // full.
        return PLAYER.getInventory().items.stream().filter(s -> s.is(ModItems.PAYMENT_VOUCHER.get())).mapToInt(ItemStack::getCount).sum();
    }

    private static void click(int button) {
        // Sends the click through the server's packet handler, the same path a client button press
        // takes.
        PLAYER.connection.handleContainerButtonClick(PLAYER.containerMenu.containerId, button);
    }

    @Test
    void depositAndWithdrawMoveUsdToSavingsWhichEarnInterest() {
        // Savings are keyed by the wallet owner key for this level and player, not by the raw
        // player UUID.
        UUID key = WalletOwners.keyFor(LEVEL, PLAYER.getUUID());
        Bank bank = Bank.get(SERVER);
        long usd = wallet.getUsdCents(), saved = bank.savings(key);
        click(BankTerminalMenu.BUTTON_DEPOSIT_1K);
        click(BankTerminalMenu.BUTTON_WITHDRAW_100);
        // Depositing $1,000 and withdrawing $100 nets 100,000 − 10,000 = 90,000 cents moved into
        // savings.
        assertEquals(usd - 90_000, wallet.getUsdCents());
        assertEquals(saved + 90_000, bank.savings(key));
        // One tick lets the menu sync the new balances to the client copy.
        HOST.tick(1);
        BankTerminalMenu client = (BankTerminalMenu) PLAYER.getClientMenu();
        assertEquals(wallet.getUsdCents(), client.getClientWalletCents());
        assertEquals(bank.savings(key), client.getClientSavingsCents());

        click(BankTerminalMenu.BUTTON_WITHDRAW_ALL);
        assertEquals(0, bank.savings(key));
        click(BankTerminalMenu.BUTTON_WITHDRAW_100);
        // With savings at zero, the withdrawal moves nothing, and the wallet holds its start plus
        // everything that was saved before.
        assertEquals(usd + saved, wallet.getUsdCents(), "nothing left to withdraw");

        click(BankTerminalMenu.BUTTON_DEPOSIT_1K);
        // The calendar is moved below, so the day time is kept and restored in finally even if an
        // assertion fails.
        long dayTime = LEVEL.getDayTime();
        try {
            HOST.tick(20);
            // Jumps the calendar a fictional year ahead so interest accrues on the 100,000 cents
            // just deposited.
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, MiningEra.currentDate(LEVEL).plusDays(365)));
            HOST.tick(20);
            // 100,000 cents × 1.02 = 102,000, allowed to differ by 1 cent for rounding.
            assertEquals(102_000, bank.savings(key), 1, "2 % a fictional year");
            click(BankTerminalMenu.BUTTON_WITHDRAW_ALL);
        } finally {
            LEVEL.setDayTime(dayTime);
        }
    }

    @Test
    void voucherIsBoughtWithWalletUsdAndCashedBack() {
        long usd = wallet.getUsdCents();
        int vouchers = vouchers();
        click(BankTerminalMenu.BUTTON_BUY_VOUCHER);
        // Buying takes exactly VOUCHER_CENTS from the wallet and adds one voucher item.
        assertEquals(usd - Bank.VOUCHER_CENTS, wallet.getUsdCents());
        assertEquals(vouchers + 1, vouchers());
        click(BankTerminalMenu.BUTTON_CASH_VOUCHER);
        assertEquals(usd, wallet.getUsdCents());
        assertEquals(vouchers, vouchers());
        click(BankTerminalMenu.BUTTON_CASH_VOUCHER);
        // With no voucher left, cashing changes nothing.
        assertEquals(usd, wallet.getUsdCents(), "no voucher, no cash");
    }
}
