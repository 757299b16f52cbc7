/*
 * Connects the trading terminal screen to the player's wallet. Per-coin balances, the USD balance,
 * today's per-coin sales, the depth strength setting and the last trade result reach the client as
 * long slots of a ChunkedContainerData. Trades run only on the server, either through execute,
 * which quotes with TradeQuote and applies the quote, or through clickMenuButton's quick buttons,
 * which work out amounts directly. Only execute rewrites the result fields and bumps resultSeq.
 */
package com.example.datacenter.trading;

import com.example.datacenter.Config;
import com.example.datacenter.mining.MarketDepth;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModMenuTypes;
import com.example.datacenter.util.ChunkedContainerData;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;
import java.util.OptionalDouble;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

/**
 * The trading terminal UI bridge. Display values sync per slot through a
 * {@link ChunkedContainerData}; every 8-byte value is its own slot.
 *
 * Execution is server-authoritative: the result comes back in the same
 * ContainerData sync (result slots below).
 */
public class TradingTerminalMenu extends AbstractContainerMenu {
    /**
     * Quick-button action codes, read from the button id modulo 10; the coin comes from the id
     * divided by 10.
     */
    public static final int SELL_10 = 0;
    public static final int SELL_50 = 1;
    public static final int SELL_ALL = 2;
    public static final int BUY_100 = 3;
    public static final int BUY_1K = 4;
    public static final int BUY_10K = 5;
    public static final int BUY_MAX = 6;

    private final TradingTerminalBlockEntity blockEntity;
    private final ContainerLevelAccess access;
    private final Player player;
    /**
     * Client copies of synced values, indexed by CoinMarket ordinal and filled only by the
     * data-slot setters.
     */
    private final long[] clientUnits = new long[CoinMarket.values().length];
    private long clientUsdCents;
    private final long[] clientSoldCents = new long[CoinMarket.values().length];
    private long clientStrengthMicro; // depth strength, millionths

    // Transaction result (server→client slot updates, seq-stamped = always a
    // CHANGE, so every trade is guaranteed to sync).
    private long resultSeq;
    private long resultError;      // TradeQuote.Error ordinal
    private long resultCoin;
    private long resultSide;
    private long resultUnits;
    private long resultCents;     // sell: USD GAINED; buy: USD SPENT
    private long resultFee;

    public TradingTerminalMenu(int containerId, Inventory inv, TradingTerminalBlockEntity be) {
        super(ModMenuTypes.TRADING_TERMINAL.get(), containerId);
        this.blockEntity = be;
        this.access = be.getLevel() != null
                ? ContainerLevelAccess.create(be.getLevel(), be.getBlockPos()) : ContainerLevelAccess.NULL;
        this.player = inv.player;

        // The order of addLong calls fixes the slot layout. Both sides run this constructor, so
        // the server's getters and the client's setters line up only while this order stays
        // identical.
        var b = ChunkedContainerData.builder();
        // Wallet reads only happen on the server.
        // Balances (per coin)
        for (CoinMarket coin : CoinMarket.values()) {
            int i = coin.ordinal();
            // On the client the level is not a ServerLevel, so these getters return 0 without
            // touching the wallet; the real values arrive through the setters.
            b.addLong(() -> player.level() instanceof ServerLevel ? coin.balanceUnits(Wallet.of(player)) : 0L,
                    v -> clientUnits[i] = v);
        }
        b.addLong(() -> player.level() instanceof ServerLevel ? Wallet.of(player).getUsdCents() : 0L,
                v -> clientUsdCents = v);
        // Sold-today, $ cents (per coin)
        for (CoinMarket coin : CoinMarket.values()) {
            int i = coin.ordinal();
            // Today's sold dollar amount is rounded to cents, so 12.345 becomes 1235.
            b.addLong(() -> player.level() instanceof ServerLevel sl ? Math.round(
                    Wallet.of(player).soldOn(coin, MiningEra.currentDate(sl)) * 100) : 0L,
                    v -> clientSoldCents[i] = v);
        }
        b.addLong(() -> Math.round(Config.MARKET_DEPTH_IMPACT.get() * 1_000_000),
                v -> clientStrengthMicro = v);
        // Transaction result
        b.addLong(() -> resultSeq, v -> resultSeq = v);
        b.addLong(() -> resultError, v -> resultError = v);
        b.addLong(() -> resultCoin, v -> resultCoin = v);
        b.addLong(() -> resultSide, v -> resultSide = v);
        b.addLong(() -> resultUnits, v -> resultUnits = v);
        b.addLong(() -> resultCents, v -> resultCents = v);
        b.addLong(() -> resultFee, v -> resultFee = v);
        addDataSlots(b.build());
    }

    /** Client-side constructor from the extra-data stream. */
    public TradingTerminalMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf data) {
        this(containerId, inv, resolve(inv, data.readBlockPos()));
    }

    private static TradingTerminalBlockEntity resolve(Inventory inv, BlockPos pos) {
        var be = inv.player.level().getBlockEntity(pos);
        if (be instanceof TradingTerminalBlockEntity t) return t;
        throw new IllegalStateException("No TradingTerminalBlockEntity at " + pos);
    }

    public TradingTerminalBlockEntity getBlockEntity() {
        return blockEntity;
    }

    public long getClientUnits(CoinMarket coin) {
        return clientUnits[coin.ordinal()];
    }
    public long getClientUsdCents() {
        return clientUsdCents;
    }
    public long getClientSoldCents(CoinMarket coin) {
        return clientSoldCents[coin.ordinal()];
    }
    public double getClientStrength() {
        return clientStrengthMicro / 1_000_000.0;
    }

    /** Execute bumps this; a CHANGE is guaranteed to ship. */
    public long getResultSeq() {
        return resultSeq;
    }
    public TradeQuote.Error getResultError() {
        return TradeQuote.errorOf((int) resultError);
    }
    public CoinMarket getResultCoin() {
        return CoinMarket.ofOrdinal((int) resultCoin);
    }
    public int getResultSide() {
        return (int) resultSide;
    }
    public long getResultUnits() {
        return resultUnits;
    }
    public long getResultCents() {
        return resultCents;
    }
    public long getResultFee() {
        return resultFee;
    }

    /**
     * Validate + execute a quote server-authoritatively; the outcome rides
     * straight back to the client in the same ContainerData sync.
     *
     * @param coinOrdinal CoinMarket ordinal; side BUY/SELL; mode COINS/DOLLARS/PERCENT
     */
    public void execute(Player player, int coinOrdinal, int side, int mode, long amount) {
        // Client-side calls do nothing; the server call updates the result fields, which then sync
        // back.
        if (!(player.level() instanceof ServerLevel level)) return;
        CoinMarket coin = CoinMarket.byOrdinal(coinOrdinal);
        LocalDate today = MiningEra.currentDate(level);
        Wallet wallet = Wallet.of(player);
        // A missing coin yields price 0, but TradeQuote.of checks the null coin first and fails
        // with BAD_ORDER; a real coin without a price fails with NO_PRICE.
        double price = coin == null ? 0 : coin.priceOn(today).orElse(0);
        TradeQuote q = TradeQuote.of(coin, today, side, mode, amount, price,
                wallet.getUsdCents(), coin == null ? 0 : coin.balanceUnits(wallet),
                coin == null ? 0 : wallet.soldOn(coin, today), Config.MARKET_DEPTH_IMPACT.get());
        boolean done = false;
        // A valid quote still has to be applied: a buy credits coins only if trySpendUsdCents
        // succeeds, otherwise done stays false.
        if (q.ok()) {
            if (side == TradeQuote.SELL) {
                // Fill at the depth-adjusted price; the full market value
                // counts toward today's sold total.
                double filled = q.avgPrice();
                // The 0.995 factor takes off the same 0.5% fee TradeQuote uses, and the sell
                // counts as done only if it returns a positive number of cents.
                long cents = coin.sell(wallet, q.units(), filled * 0.995);
                // The market value before depth impact is added to today's sold total, which later
                // quotes read back through soldOn.
                wallet.noteSold(coin, today, q.marketUsd());
                done = cents > 0;
                resultCents = cents;
            } else if (wallet.trySpendUsdCents(q.cents())) {
                coin.add(wallet, q.units());
                done = true;
                resultCents = q.cents();
            }
        }
        // A failed trade reports zeros.
        resultSeq++; // always a change → syncs, even on failure
        // There are three outcomes: a completed trade reports NONE, a valid quote that could not
        // be applied reports NO_FUNDS, and a failed quote reports its own error.
        resultError = (done ? TradeQuote.Error.NONE : (q.ok() ? TradeQuote.Error.NO_FUNDS : q.error())).ordinal();
        resultCoin = coin == null ? 0 : coin.ordinal();
        resultSide = side;
        resultUnits = done ? q.units() : 0;
        resultFee = done ? q.feeCents() : 0;
        if (!done) resultCents = 0;
    }

    /** Quick buttons: id / 10 selects the coin, id % 10 the action —
     *  0..2 = sell 10/50/100% of holdings, 3..6 = buy $100/$1K/$10K/all balance at spot. */
    public boolean clickMenuButton(Player player, int id) {
        if (!(player.level() instanceof ServerLevel level)) return true;
        // For example, id 23 selects the coin with ordinal 2 and action 3, BUY_100.
        CoinMarket coin = CoinMarket.ofOrdinal(id / 10);
        int action = id % 10;
        LocalDate today = MiningEra.currentDate(level);
        OptionalDouble priceOpt = coin.priceOn(today);
        // Without a positive price for today no trade happens, yet the click is still reported as
        // handled.
        if (priceOpt.isEmpty() || priceOpt.getAsDouble() <= 0) return true;
        double price = priceOpt.getAsDouble();
        Wallet wallet = Wallet.of(player);
        switch (action) {
            case SELL_10, SELL_50, SELL_ALL -> {
                long have = coin.balanceUnits(wallet);
                // Integer division applies, so a holding of 7 units sells 7, 3 or 0 units for all,
                // half or a tenth, and a zero result skips the sale.
                long units = action == SELL_ALL ? have : action == SELL_50 ? have / 2 : have / 10;
                if (units > 0) {
                    double atMarket = units / coin.unitsPerCoin * price;
                    // The sale fills at a depth-adjusted price based on today's sold total and the
                    // same 0.995 fee factor, and a server player may then be told about the fill.
                    double filled = MarketDepth.fillPrice(coin, today, price, atMarket, wallet.soldOn(coin, today));
                    long cents = coin.sell(wallet, units, filled * 0.995);
                    wallet.noteSold(coin, today, atMarket);
                    if (player instanceof ServerPlayer sp)
                        MarketDepth.tellIfThin(sp, coin, price, filled, cents);
                }
            }
            case BUY_100, BUY_1K, BUY_10K, BUY_MAX -> {
                long budget = switch (action) {
                    // Budgets are in cents: 10_000 is $100, 100_000 is $1K and 1_000_000 is $10K,
                    // each then capped by the balance.
                    case BUY_100 -> 10_000L;
                    case BUY_1K -> 100_000L;
                    case BUY_10K -> 1_000_000L;
                    default -> wallet.getUsdCents(); // BUY ALL in
                };
                budget = Math.min(budget, wallet.getUsdCents());
                if (budget <= 0) return true;
                // After the 0.5% fee, $100 buys floor(99.5 / price × unitsPerCoin) units; at price
                // 50 that is floor(1.99 × unitsPerCoin).
                double usd = budget / 100.0 * 0.995;
                long units = (long) Math.floor(usd / price * coin.unitsPerCoin);
                // Money is taken only when at least one unit would be bought, and units are
                // credited only if the spend succeeds.
                if (units > 0 && wallet.trySpendUsdCents(budget)) coin.add(wallet, units);
            }
            // Unknown action digits are the only case that returns false.
            default -> { return false; }
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY; // no item slots
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays valid while the player is close to the position and the block there is
        // still a trading terminal.
        return stillValid(access, player, ModBlocks.TRADING_TERMINAL.get());
    }
}
