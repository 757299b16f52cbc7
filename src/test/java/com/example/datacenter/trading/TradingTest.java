/*
 * Trades BTC through a trading terminal by payload and by its quick buttons. Before each test the
 * world clock is moved to a fixed calendar day, a terminal is placed on stone and opened, and the
 * player is credited $1,000 by an operator command. After each test the menu is closed and the
 * clock restored. order sends a TradeOrderPayload for the open menu and BTC, then ticks once.
 * Amounts are USD cents or raw coin units, and the terminal's result is read from the client menu.
 * The thin-market test uses a day of its own and undoes its wallet changes at the end.
 */
package com.example.datacenter.trading;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.network.TradeOrderPayload;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TradingTest extends TestHost {
    private long dayTime;

    @BeforeEach
    void openTerminalIn2021() {
        // The world's day time is kept here so restore can put it back after the test moves the
        // clock.
        dayTime = LEVEL.getDayTime();
        // The date is mapped to a day time through MiningEra, so coin prices are the ones for that
        // day.
        LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, LocalDate.of(2021, 3, 1)));
        BlockPos pos = area();
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        place(ModBlocks.TRADING_TERMINAL_ITEM.get(), pos);
        PLAYER.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        use(pos, ItemStack.EMPTY);
        assertInstanceOf(TradingTerminalMenu.class, PLAYER.containerMenu);
        // Permission level 2 is needed, as WalletTest shows level 0 is refused; this adds 100,000
        // cents.
        command("addusd Dev 1000", 2);
    }

    @AfterEach
    void restore() {
        PLAYER.closeContainer();
        LEVEL.setDayTime(dayTime);
    }

    /**
     * side is TradeQuote.BUY or SELL; mode says whether amount is in USD cents (DOLLARS) or coin
     * units (COINS).
     */
    private static void order(int side, int mode, long amount) {
        PacketDistributor.sendToServer(new TradeOrderPayload(PLAYER.containerMenu.containerId,
                CoinMarket.BTC.ordinal(), side, mode, amount));
        HOST.tick(1);
    }

    @Test
    void orderPayloadBuysAndSellsWithReceipt() {
        Wallet wallet = Wallet.of(PLAYER);
        long usd = wallet.getUsdCents(), btc = wallet.units(CoinMarket.BTC);
        // Buys $100 of BTC, given as 10,000 cents in DOLLARS mode.
        order(TradeQuote.BUY, TradeQuote.DOLLARS, 10_000);
        long bought = wallet.units(CoinMarket.BTC) - btc;
        assertTrue(bought > 0);
        // Exactly the ordered 10,000 cents leave the wallet.
        assertEquals(usd - 10_000, wallet.getUsdCents());
        TradingTerminalMenu client = (TradingTerminalMenu) PLAYER.getClientMenu();
        assertEquals(TradeQuote.Error.NONE, client.getResultError());
        assertEquals(bought, client.getResultUnits());

        // Sells exactly the units just bought, in COINS mode, so coin holdings return to the
        // starting count.
        order(TradeQuote.SELL, TradeQuote.COINS, bought);
        assertEquals(btc, wallet.units(CoinMarket.BTC));
        long back = wallet.getUsdCents() - (usd - 10_000);
        // The proceeds must land between 9,800 and 10,000 cents: less than spent, but by under 2%.
        assertTrue(back > 9_800 && back < 10_000, "proceeds less fee " + back);

        // Asking for one dollar more than the wallet holds gives NO_FUNDS, and the coin count
        // stays unchanged.
        order(TradeQuote.BUY, TradeQuote.DOLLARS, wallet.getUsdCents() + 100);
        assertEquals(TradeQuote.Error.NO_FUNDS, client.getResultError());
        assertEquals(btc, wallet.units(CoinMarket.BTC));
    }

    @Test
    void quickButtonsBuyHundredDollarsAndSellAll() {
        Wallet wallet = Wallet.of(PLAYER);
        long usd = wallet.getUsdCents(), btc = wallet.units(CoinMarket.BTC);
        // Quick button ids are the coin's ordinal × 10 plus the action, so each coin has its own
        // block of ten ids.
        int base = CoinMarket.BTC.ordinal() * 10;
        PLAYER.connection.handleContainerButtonClick(PLAYER.containerMenu.containerId, base + TradingTerminalMenu.BUY_100);
        // BUY_100 spends exactly 10,000 cents.
        assertEquals(usd - 10_000, wallet.getUsdCents());
        assertTrue(wallet.units(CoinMarket.BTC) > btc);
        PLAYER.connection.handleContainerButtonClick(PLAYER.containerMenu.containerId, base + TradingTerminalMenu.SELL_ALL);
        // SELL_ALL leaves zero BTC units.
        assertEquals(0, wallet.units(CoinMarket.BTC));
        assertTrue(wallet.getUsdCents() > usd - 10_000);
    }

    @Test
    void sellsIntoAThinMarketFillBelowSpotDeeperEachTimeAndWarn() {
        Wallet wallet = Wallet.of(PLAYER);
        CoinMarket coin = CoinMarket.BTC;
        LocalDate today = LocalDate.of(2021, 6, 15); // a day of its own: the day's sold tally stays with it
        LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, today));
        double price = coin.priceOn(today).getAsDouble();
        long held = wallet.units(coin), usd = wallet.getUsdCents();
        // half is 5% of the day's market volume turned into coin units: a $2,000,000 volume at
        // $40,000 a coin gives 100,000 / 40,000 = 2.5 coins, times unitsPerCoin.
        long half = (long) (com.example.datacenter.mining.MarketDepth.volumeOn(coin, today).getAsDouble() * 0.05 / price * coin.unitsPerCoin);
        // The holding is set to exactly twice half, whatever it was before.
        wallet.add(coin, 2 * half - held);
        int id = PLAYER.containerMenu.containerId, base = coin.ordinal() * 10;
        PLAYER.connection.handleContainerButtonClick(id, base + TradingTerminalMenu.SELL_50);
        long first = wallet.getUsdCents() - usd;
        PLAYER.connection.handleContainerButtonClick(id, base + TradingTerminalMenu.SELL_ALL);
        long second = wallet.getUsdCents() - usd - first;
        // spot is what half would fetch at the day's price, in cents, less 0.5%; the first sale
        // must come in at least 2% below it.
        double spot = half / coin.unitsPerCoin * price * 100 * 0.995;
        assertTrue(first < spot * 0.98, first + " vs " + spot);
        assertTrue(second < first, "the day's earlier sale pushes the next one deeper");
        assertTrue(PLAYER.getChatMessages().stream().map(c -> c.getString())
                .anyMatch(m -> m.startsWith("Thin BTC market: that sale went ")), "the seller is warned");
        // The proceeds are taken back and, since SELL_ALL left no BTC, adding held restores the
        // wallet as it was.
        wallet.trySpendUsdCents(first + second);
        wallet.add(coin, held);
    }
}
