package com.example.datacenter.trading;

import com.example.datacenter.mining.DailySeries;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;
import java.util.OptionalDouble;

import javax.annotation.Nullable;

/**
 * The coins that can be mined, held and traded: each with its smallest unit, its save keys and
 * its daily USD price from the bundled history ({@code <ticker>_price.csv}). Ordinals go over the
 * network and into button ids, so the order is fixed.
 */
public enum CoinMarket {
    BTC("BTC", 1E08, "btcSatoshi"),
    ETH("ETH", 1E08, "ethUnits"),
    KAS("KAS", 1E08, "kasSompi"),
    XCH("XCH", 1E12, "xchMojo"),
    XMR("XMR", 1E12, "xmrAtomicUnits"),
    LTC("LTC", 1E08, "ltcLitoshi"),
    DOGE("DOGE", 1E08, "dogeKoinu"),
    ETC("ETC", 1E08, "etcUnits"),
    ZEC("ZEC", 1E08, "zecZatoshi"),
    BCH("BCH", 1E08, "bchSatoshi"),
    RVN("RVN", 1E08, "rvnUnits"),
    ERG("ERG", 1E09, "ergNanoErg");

    private static final CoinMarket[] VALUES = values();

    /** Display ticker, also the key in the mining stats. */
    public final String ticker;
    /** Smallest units per whole coin (ETH and ETC are kept at 1e8, not wei, to fit a long). */
    public final double unitsPerCoin;
    /** Wallet NBT key of the holding. */
    public final String nbtKey;
    /** NBT key of a machine's carried-over fraction of a unit. */
    public final String dustKey;

    private final String priceFile;

    CoinMarket(String ticker, double unitsPerCoin, String nbtKey) {
        this.ticker = ticker;
        this.unitsPerCoin = unitsPerCoin;
        this.nbtKey = nbtKey;
        this.dustKey = "accumulated_" + nbtKey;
        this.priceFile = ticker.toLowerCase(java.util.Locale.ROOT) + "_price.csv";
    }

    /** USD per coin on {@code date}; empty before the coin traded or past the bundled history. */
    public OptionalDouble priceOn(LocalDate date) {
        return DailySeries.of(priceFile).on(date);
    }

    public long balanceUnits(Wallet wallet) {
        return wallet.units(this);
    }

    public void add(Wallet wallet, long units) {
        wallet.add(this, units);
    }

    /** Sells {@code units} at {@code pricePerCoinUsd}; returns the cents credited. */
    public long sell(Wallet wallet, long units, double pricePerCoinUsd) {
        return wallet.sell(this, units, pricePerCoinUsd);
    }

    /** The coin with this ordinal, or {@code null} when out of range. */
    public static @Nullable CoinMarket byOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : null;
    }

    /** The coin with this ordinal; BTC when out of range. */
    public static CoinMarket ofOrdinal(int ordinal) {
        CoinMarket coin = byOrdinal(ordinal);
        return coin != null ? coin : BTC;
    }
}
