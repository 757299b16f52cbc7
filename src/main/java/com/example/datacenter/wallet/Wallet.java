package com.example.datacenter.wallet;

import com.example.datacenter.endgame.Leaderboard;
import com.example.datacenter.mining.CoinSupply;
import com.example.datacenter.mining.dashboard.MiningStats;
import com.example.datacenter.trading.CoinMarket;

import java.time.LocalDate;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/**
 * A player's holdings: each coin in its smallest units, plus a USD balance in cents.
 */
public class Wallet {

    private static final double SATOSHI_PER_BTC = 1E08;
    private static final double ETH_UNITS_PER_ETH = 1E08;
    private static final double SOMPI_PER_KAS = 1E08;
    private static final double MOJO_PER_XCH = 1E12;
    private static final double ATOMIC_UNITS_PER_XMR = 1E12;
    private static final double LITOSHI_PER_LTC = 1E08;
    private static final double KOINU_PER_DOGE = 1E08;
    // Coin scales are read from CoinMarket.unitsPerCoin; USD divides by this.
    private static final double CENTS_PER_USD = 100.0;

    // Holdings in smallest units, indexed by CoinMarket ordinal.
    private final long[] units;
    // Local USD balance; moved into the ledger once the wallet is delegated.
    private long usdCents;
    // USD sold per coin on the day stored in soldDay.
    private final double[] soldUsd;
    private final long[] soldDay;               // epoch day of the soldUsd tally

    /** Shared USD backend; while set and the wallet is bound, USD lives there instead of {@link #usdCents}. */
    private static UsdLedger ledger;
    /**
     * This is shared by every wallet, not held per instance.
     */
    public static void setLedger(UsdLedger l) { ledger = l; }

    /** Called on every change, so the owning store can save. */
    private Runnable dirtyCallback = () -> {};

    void bind(Runnable callback) {
        this.dirtyCallback = callback;
    }

    private MinecraftServer server;
    private UUID owner;

    /**
     * Binds the wallet to its owner and, if delegated, moves any locally held USD into
     * the ledger.
     */
    void bindOwner(MinecraftServer server, UUID owner) {
        this.server = server;
        this.owner = owner;
        // The owner has to be set before delegated() can be true. The balance is deposited and
        // then zeroed so it is never counted both locally and in the ledger.
        if (this.usdCents != 0 && delegated()) {
            ledger.deposit(server, owner, this.usdCents);
            this.usdCents = 0;
            setDirty();
        }
    }

    /** Whether USD is kept in the {@link UsdLedger} rather than in this wallet. */
    private boolean delegated() {
        // All three must be set. UNOWNED and wallets that were never bound keep their USD locally.
        return ledger != null && server != null && owner != null;
    }

    private void setDirty() {
        dirtyCallback.run();
    }

    public Wallet() {
        int n = CoinMarket.values().length;
        this.units = new long[n];
        this.soldUsd = new double[n];
        this.soldDay = new long[n];
    }

    /** The wallet filed under {@code uuid} in {@code level}'s store. */
    public static Wallet get(ServerLevel level, UUID uuid) {
        return WalletStore.get(level).wallet(uuid);
    }

    public static Wallet of(Player player) {
        return WalletStore.walletOf(player);
    }

    /** Wallet for when no owner is known. */
    public static final Wallet UNOWNED = new Wallet();

    /** Whether no coin and no USD is held. */
    public boolean isEmpty() {
        // Sold tallies don't count toward emptiness.
        for (long u : this.units) if (u != 0) return false;
        return getUsdCents() == 0;
    }

    /** Adds every coin and the USD balance of {@code other} to this wallet. */
    public void absorb(Wallet other) {
        // Both arrays are sized from CoinMarket.values(), so indices match. The other wallet is
        // left unchanged.
        for (int i = 0; i < this.units.length; i++) {
            this.units[i] += other.units[i];
        }
        addUsdCents(other.getUsdCents());
        setDirty();
    }

    /** USD worth of {@code coin} sold on {@code today}; zero if the tally is from another day. */
    public double soldOn(CoinMarket coin, LocalDate today) {
        // The tally resets only implicitly: a stored day that differs from today reads as zero.
        return this.soldDay[coin.ordinal()] == today.toEpochDay() ? this.soldUsd[coin.ordinal()] : 0;
    }

    public void noteSold(CoinMarket coin, LocalDate today, double usd) {
        // Zero and negative amounts leave the tally and the day unchanged.
        if (usd <= 0) {
            return;
        }
        // The old tally is read before the day is overwritten, so a new day starts from zero
        // instead of adding to yesterday's total.
        this.soldUsd[coin.ordinal()] = soldOn(coin, today) + usd;
        this.soldDay[coin.ordinal()] = today.toEpochDay();
        setDirty();
    }

    /** Raw smallest units of {@code coin} held. */
    public long units(CoinMarket coin) { return this.units[coin.ordinal()]; }

    /** {@code coin} held as whole coins. */
    public double coins(CoinMarket coin) { return units(coin) / coin.unitsPerCoin; }

    /** Adds {@code amount} smallest units of {@code coin}; negative amounts are not guarded. */
    public void add(CoinMarket coin, long amount) {
        if (amount == 0) {
            return;
        }
        this.units[coin.ordinal()] += amount;
        setDirty();
    }

    /**
     * Sells up to {@code amount} smallest units of {@code coin} at {@code pricePerCoinUsd}
     * and credits the proceeds; returns the cents credited.
     */
    public long sell(CoinMarket coin, long amount, double pricePerCoinUsd) {
        // A negative amount sells nothing, and asking for more than is held sells only what is
        // held.
        long want = Math.max(amount, 0);
        long available = units(coin);
        long selling = Math.min(want, available);
        if (selling <= 0) return 0;

        // The proceeds are rounded to the nearest cent. For example, 50,000,000 units with
        // unitsPerCoin 1e8 at 60,000 USD come to 0.5 × 60,000 × 100 = 3,000,000 cents.
        long cents = Math.round((selling / coin.unitsPerCoin) * pricePerCoinUsd * CENTS_PER_USD);

        // Coins are removed before USD is credited. A delegated wallet sends the credit to the
        // ledger.
        this.units[coin.ordinal()] -= selling;
        setDirty();
        addUsdCents(cents);
        return cents;
    }

    /** Sells the whole {@code coin} balance. */
    public long sellAll(CoinMarket coin, double pricePerCoinUsd) {
        return sell(coin, units(coin), pricePerCoinUsd);
    }

    public double getBtc() { return coins(CoinMarket.BTC); }
    public double getEth() { return coins(CoinMarket.ETH); }
    public double getKas() { return coins(CoinMarket.KAS); }
    public double getXch() { return coins(CoinMarket.XCH); }
    public double getXmr() { return coins(CoinMarket.XMR); }
    public double getLtc() { return coins(CoinMarket.LTC); }
    public double getDoge() { return coins(CoinMarket.DOGE); }
    public double getUsd() { return getUsdCents() / CENTS_PER_USD; }

    public long getBtcSatoshi() { return units(CoinMarket.BTC); }
    public long getEthUnits() { return units(CoinMarket.ETH); }
    public long getKasSompi() { return units(CoinMarket.KAS); }
    public long getXchMojo() { return units(CoinMarket.XCH); }
    public long getXmrAtomicUnits() { return units(CoinMarket.XMR); }
    public long getLtcLitoshi() { return units(CoinMarket.LTC); }
    public long getDogeKoinu() { return units(CoinMarket.DOGE); }
    // A delegated wallet reads its USD from the ledger.
    public long getUsdCents() { return delegated() ? ledger.balance(server, owner) : this.usdCents; }

    public void addBtcSatoshi(long sat) { add(CoinMarket.BTC, sat); }
    public void addEthUnits(long ethUnits) { add(CoinMarket.ETH, ethUnits); }
    public void addKasSompi(long sompi) { add(CoinMarket.KAS, sompi); }
    public void addXchMojo(long mojo) { add(CoinMarket.XCH, mojo); }
    public void addXmrAtomicUnits(long atomic) { add(CoinMarket.XMR, atomic); }
    public void addLtcLitoshi(long l) { add(CoinMarket.LTC, l); }
    public void addDogeKoinu(long k) { add(CoinMarket.DOGE, k); }

    /**
     * Credits mined coins. On a server the amount is capped by the world's
     * {@link CoinSupply}, which is told when it had to cut the grant; the credited amount
     * is then recorded on the leaderboard and in the mining stats.
     */
    public void mined(CoinMarket coin, long units) {
        if (server != null && server.overworld() != null) {
            var supply = CoinSupply.get(server.overworld());
            long amount = units;
            // The grant can come back smaller than what was asked for, and the supply is told when
            // that happens.
            units = supply.grant(coin, units);
            if (units < amount) {
                supply.noteExhausted(this.server, this.owner, coin);
            }
            // A fully refused grant returns before the leaderboard and stats, so nothing is
            // recorded. Without a server there is no cap.
            if (units <= 0) return;
        }
        coin.add(this, units);
        Leaderboard.mined(server, owner, coin, units);
        MiningStats.recordMined(server, owner, coin, units);
    }

    public void addUsdCents(long cents) {
        if (cents == 0) return;
        // A ledger deposit leaves local state unchanged, so the wallet isn't marked dirty.
        if (delegated()) { ledger.deposit(server, owner, cents); return; }
        this.usdCents += cents;
        setDirty();
    }

    public long sellBtc(long sat, double btcPriceUsd) { return sell(CoinMarket.BTC, sat, btcPriceUsd); }
    public long sellAllBtc(double btcPriceUsd) { return sellAll(CoinMarket.BTC, btcPriceUsd); }

    public long sellEth(long ethUnits, double ethPriceUsd) { return sell(CoinMarket.ETH, ethUnits, ethPriceUsd); }
    public long sellAllEth(double ethPriceUsd) { return sellAll(CoinMarket.ETH, ethPriceUsd); }

    public long sellKas(long sompi, double kasPriceUsd) { return sell(CoinMarket.KAS, sompi, kasPriceUsd); }
    public long sellAllKas(double kasPriceUsd) { return sellAll(CoinMarket.KAS, kasPriceUsd); }

    public long sellXch(long mojo, double xchPriceUsd) { return sell(CoinMarket.XCH, mojo, xchPriceUsd); }
    public long sellAllXch(double xchPriceUsd) { return sellAll(CoinMarket.XCH, xchPriceUsd); }

    public long sellXmr(long atomic, double xmrPriceUsd) { return sell(CoinMarket.XMR, atomic, xmrPriceUsd); }
    public long sellAllXmr(double xmrPriceUsd) { return sellAll(CoinMarket.XMR, xmrPriceUsd); }

    public long sellLtc(long l, double priceUsd) { return sell(CoinMarket.LTC, l, priceUsd); }
    public long sellAllLtc(double priceUsd) { return sellAll(CoinMarket.LTC, priceUsd); }

    public long sellDoge(long k, double priceUsd) { return sell(CoinMarket.DOGE, k, priceUsd); }
    public long sellAllDoge(double priceUsd) { return sellAll(CoinMarket.DOGE, priceUsd); }

    /** Deducts {@code cents} USD if the balance covers it; returns whether it did. */
    public boolean trySpendUsdCents(long cents) {
        // Zero or negative requests are refused, unlike addUsdCents, which accepts a negative
        // amount.
        if (cents <= 0) return false;
        // With a delegated wallet, whether the balance covers the amount is decided by the ledger.
        if (delegated()) return ledger.withdraw(server, owner, cents);
        if (this.usdCents < cents) return false;
        this.usdCents -= cents;
        setDirty();
        return true;
    }

    /** Reads each coin under its {@link CoinMarket#nbtKey}, the USD cents and the sold tallies. */
    void readFrom(CompoundTag ct) {
        // Missing keys read as 0, so older or partial tags load as empty balances.
        for (CoinMarket c : CoinMarket.values()) this.units[c.ordinal()] = ct.getLong(c.nbtKey);
        this.usdCents = ct.getLong("usdCents");
        for (CoinMarket c : CoinMarket.values()) {
            this.soldUsd[c.ordinal()] = ct.getDouble("sold_" + c.nbtKey);
            this.soldDay[c.ordinal()] = ct.getLong("soldDay_" + c.nbtKey);
        }
    }

    CompoundTag writeTo(CompoundTag ct) {
        for (CoinMarket c : CoinMarket.values()) ct.putLong(c.nbtKey, this.units[c.ordinal()]);
        // Only the local balance is written, and it is zero once a delegated wallet has moved its
        // USD to the ledger.
        ct.putLong("usdCents", this.usdCents);
        for (CoinMarket c : CoinMarket.values()) {
            // Only coins with a sold tally are written.
            if (this.soldUsd[c.ordinal()] > 0) {
                ct.putDouble("sold_" + c.nbtKey, this.soldUsd[c.ordinal()]);
                ct.putLong("soldDay_" + c.nbtKey, this.soldDay[c.ordinal()]);
            }
        }
        return ct;
    }

}
