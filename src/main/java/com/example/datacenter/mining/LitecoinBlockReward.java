package com.example.datacenter.mining;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Litecoin's block subsidy: 50 LTC every 150 seconds, halved at each known halving and, past the
 * last one, every 840,000 blocks (about 1,458 days).
 */
public final class LitecoinBlockReward {
    /** Public launch of the chain. */
    public static final LocalDate GENESIS = LocalDate.of(2011, 10, 13);
    public static final double SECONDS_PER_BLOCK = 150.0;
    private static final double INITIAL_REWARD = 50.0;
    private static final double DAYS_PER_HALVING = 840_000 * SECONDS_PER_BLOCK / 86_400.0;
    private static final LocalDate[] KNOWN_HALVINGS = {
            LocalDate.of(2015, 8, 25),
            LocalDate.of(2019, 8, 5),
            LocalDate.of(2023, 8, 2),
    };

    private LitecoinBlockReward() {}

    /** LTC per block; 0 before launch. */
    public static double rewardOn(LocalDate date) {
        if (date.isBefore(GENESIS)) return 0.0;
        int halvings = 0;
        for (LocalDate h : KNOWN_HALVINGS) if (!date.isBefore(h)) halvings++;
        if (halvings == KNOWN_HALVINGS.length) {
            halvings += (int) (ChronoUnit.DAYS.between(KNOWN_HALVINGS[KNOWN_HALVINGS.length - 1], date) / DAYS_PER_HALVING);
        }
        double reward = INITIAL_REWARD / Math.pow(2.0, halvings);
        return reward < 1e-8 ? 0.0 : reward;
    }

    /** LTC issued per second, network-wide. */
    public static double rewardPerSecondOn(LocalDate date) {
        return rewardOn(date) / SECONDS_PER_BLOCK;
    }
}
