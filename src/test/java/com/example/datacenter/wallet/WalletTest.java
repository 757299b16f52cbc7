/*
 * Exercises the wallet: the operator addusd command, balance, pay between players, ownership of a
 * placed machine, and the wallet screen. Commands go through command(text, permission level),
 * which returns the source whose success and failure messages text() joins into one string. Tests
 * needing a second player add one through HOST and remove it in finally. The screen test sets BTC
 * holdings and the world date, then restores both.
 */
package com.example.datacenter.wallet;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.power.GridConnectionBlockEntity;
import com.example.datacenter.power.GridConnectionMenu;
import com.example.datacenter.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import standin.Interact;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import com.example.datacenter.client.screen.WalletScreen;
import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.util.CoinFormat;
import com.example.datacenter.util.UsdFormat;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

class WalletTest extends TestHost {

    /**
     * Messages are joined with no separator, so contains checks can match across message
     * boundaries.
     */
    private static String text(CommandSourceStack s, boolean success) {
        return (success ? s.getSuccessMessages() : s.getFailureMessages()).stream()
                .map(c -> c.getString()).reduce("", String::concat);
    }

    @Test
    void addUsdCreditsOnlyForOperators() {
        long before = Wallet.of(PLAYER).getUsdCents();
        CommandSourceStack op = command("addusd Dev 12.34", 2);
        // 12.34 dollars is stored as 1,234 cents.
        assertEquals(before + 1234, Wallet.of(PLAYER).getUsdCents());
        assertTrue(text(op, true).contains("Added $12.34 to Dev's wallet"), text(op, true));
        // At permission level 0 the command fails and the balance stays as it was.
        CommandSourceStack plain = command("addusd Dev 5", 0);
        assertFalse(plain.getFailureMessages().isEmpty());
        assertEquals(before + 1234, Wallet.of(PLAYER).getUsdCents());
    }

    @Test
    void balanceShowsUsdAndHeldCoins() {
        command("addusd Dev 1", 2);
        Wallet.of(PLAYER).add(com.example.datacenter.trading.CoinMarket.LTC, 150_000_000L);
        String shown = text(command("balance", 0), true);
        assertTrue(shown.contains("Balance: $"), shown);
        assertTrue(shown.contains("LTC"), shown);
        // An extra argument makes balance fail.
        assertFalse(command("balance now", 0).getFailureMessages().isEmpty());
    }

    @Test
    void placerControlsMachineAndOthersAreRefused() throws Throwable {
        BlockPos pos = area();
        place(ModBlocks.GRID_CONNECTION_ITEM.get(), pos);
        GridConnectionBlockEntity grid = (GridConnectionBlockEntity) LEVEL.getBlockEntity(pos);
        // The placing player is recorded as the block's owner.
        assertEquals(PLAYER.getUUID(), grid.getOwner().id());
        ServerPlayer bob = HOST.addPlayer("Bob");
        try {
            use(pos, ItemStack.EMPTY);
            // The expected limit is 10 kW above the current one, which the button BUTTON_UNLIMITED
            // - 2 is shown to give.
            int limit = grid.getDrawLimitKw() + 10;
            // With no policy in force: a moratorium rolled earlier in the run would refuse the raise.
            withConfig("politics", "false", () -> PLAYER.connection.handleContainerButtonClick(PLAYER.containerMenu.containerId, GridConnectionMenu.BUTTON_UNLIMITED - 2));
            assertEquals(limit, grid.getDrawLimitKw());
            bob.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
            bob.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // The second player uses the block from the top face with an empty hand; the menu
            // still opens for them, but the next lines show their button press is refused.
            Interact.useOn(bob, pos, Direction.UP);
            assertInstanceOf(GridConnectionMenu.class, bob.containerMenu);
            bob.connection.handleContainerButtonClick(bob.containerMenu.containerId, GridConnectionMenu.BUTTON_UNLIMITED);
            // The owner's raised limit is unchanged after the other player's BUTTON_UNLIMITED
            // press.
            assertEquals(limit, grid.getDrawLimitKw());
            assertTrue(bob.getActionBarMessages().stream().anyMatch(c -> c.getString().contains("belongs to someone else")));
        } finally {
            PLAYER.closeContainer();
            HOST.removePlayer(bob);
        }
    }

    @Test
    void payMovesUsdBetweenWallets() {
        ServerPlayer bob = HOST.addPlayer("Bob");
        try {
            command("addusd Dev 10", 2);
            long mine = Wallet.of(PLAYER).getUsdCents(), theirs = Wallet.of(bob).getUsdCents();
            // 7.5 is parsed as 750 cents and shown as $7.50 to both sides.
            CommandSourceStack paid = command("pay Bob 7.5", 0);
            assertTrue(text(paid, true).contains("Paid $7.50 to Bob"), text(paid, true));
            assertEquals(mine - 750, Wallet.of(PLAYER).getUsdCents());
            assertEquals(theirs + 750, Wallet.of(bob).getUsdCents());
            assertTrue(bob.getChatMessages().stream().anyMatch(c -> c.getString().contains("You received $7.50 from Dev")));

            long all = Wallet.of(PLAYER).getUsdCents();
            // Whole dollars one above the balance: with 12,345 cents, 12,345 / 100 + 1 = 124
            // dollars, which is more than held.
            CommandSourceStack poor = command("pay Bob " + (all / 100 + 1), 0);
            assertTrue(text(poor, false).contains("You cannot pay"), text(poor, false));
            // Paying oneself is refused.
            CommandSourceStack self = command("pay Dev 1", 0);
            assertTrue(text(self, false).contains("own wallet"), text(self, false));
            // Neither refused payment changed the balance.
            assertEquals(all, Wallet.of(PLAYER).getUsdCents());
        } finally {
            HOST.removePlayer(bob);
        }
    }

    @Test
    void walletPanelListsHeldCoinsWithTheirUsdCash() {
        Wallet wallet = Wallet.of(PLAYER);
        long held = wallet.units(CoinMarket.BTC);
        // BTC holdings are set to exactly 150,000,000 units, whatever they were before.
        wallet.add(CoinMarket.BTC, 150_000_000L - held);
        long dayTime = LEVEL.getDayTime();
        LEVEL.setDayTime(com.example.datacenter.mining.MiningEra.dayTimeFor(LEVEL, java.time.LocalDate.of(2021, 3, 1)));
        try {
            // Pressing K and ticking twice opens WalletScreen, backed by a ShopMenu that reports
            // isRemote.
            Minecraft.getInstance().pressKey(org.lwjgl.glfw.GLFW.GLFW_KEY_K);
            HOST.tick(2);
            WalletScreen screen = assertInstanceOf(WalletScreen.class, Minecraft.getInstance().screen);
            assertTrue(assertInstanceOf(com.example.datacenter.shop.ShopMenu.class, PLAYER.containerMenu).isRemote());
            // The screen is drawn into a GuiGraphics whose allText gathers every string drawn,
            // which the asserts search.
            GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), null);
            screen.render(g, 0, 0, 0);
            String text = g.allText();
            // The BTC amount must appear as CoinFormat renders it, and the USD cash as UsdFormat
            // renders it.
            assertTrue(text.contains("BTC") && text.contains(CoinFormat.coin(wallet.coins(CoinMarket.BTC))), text);
            assertTrue(text.contains(UsdFormat.format(wallet.getUsdCents())) && !text.contains("Facility"), text);
        } finally {
            // Removes the 150,000,000 units added above and restores the original BTC holding.
            wallet.add(CoinMarket.BTC, held - 150_000_000L);
            PLAYER.closeContainer();
            LEVEL.setDayTime(dayTime);
        }
    }
}
