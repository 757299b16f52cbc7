package com.example.datacenter.mining;

import com.example.datacenter.trading.CoinMarket;

import java.time.LocalDate;
import java.util.OptionalDouble;

/**
 * One tick of pooled mining on any chain but Bitcoin: the machine's share of the chain's
 * emission over the fictional seconds one tick stands for.
 */
public final class ChainPayout {
    private ChainPayout() {}

    /**
     * @param chainExists the chain has history that day (it may have ended: then it pays nothing)
     * @param network     the network competed against
     * @param share       this machine's part of it
     * @param ratePerHour base units per fictional hour, before {@link MiningIncome#scale}
     * @param unitsEarned base units earned this tick, income-scaled
     */
    public record Tick(boolean chainExists, double network, double share, long ratePerHour, double unitsEarned) {
        static final Tick NONE = new Tick(false, 0.0, 0.0, 0L, 0.0);
        static final Tick ENDED = new Tick(true, 0.0, 0.0, 0L, 0.0);
    }

    public static Tick tick(CoinMarket coin, MiningAlgorithm algorithm, LocalDate date, long hashrate) {
        OptionalDouble raw = NetworkShare.historicalOn(coin, date);
        if (raw.isEmpty()) return Tick.NONE;
        ChainSpec chain = ChainSpec.of(coin);
        if (raw.getAsDouble() <= 0 || !chain.minableOn(date)) return Tick.ENDED;
        double network = NetworkShare.effectiveNetwork(coin, algorithm, raw.getAsDouble());
        double share = NetworkShare.share(coin, algorithm, raw.getAsDouble(), hashrate);
        double units = share * chain.emissionPerSecond(date) * MiningEra.fictionalSecondsPerTick() * coin.unitsPerCoin;
        return new Tick(true, network, share, Math.round(units / MiningEra.fictionalHoursPerTick()),
                MiningIncome.scale(units));
    }

    /**
     * The same hashrate merge-mining a second chain (Dogecoin on Litecoin's Scrypt work). Pays
     * nothing before merge mining began or where the merged chain has no network figure.
     */
    public static Tick mergeMined(CoinMarket coin, MiningAlgorithm algorithm, LocalDate date, long hashrate) {
        if (coin == CoinMarket.DOGE && date.isBefore(DogecoinBlockReward.MERGE_MINING_WITH_LITECOIN_START)) {
            return Tick.NONE;
        }
        return tick(coin, algorithm, date, hashrate);
    }
}
