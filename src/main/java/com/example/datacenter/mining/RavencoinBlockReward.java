package com.example.datacenter.mining;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Ravencoin's block reward: 5,000 RVN a minute, halved every 2,100,000 blocks (about four years).
 */
public final class RavencoinBlockReward {
    public static final LocalDate GENESIS = LocalDate.of(2018, 1, 3);
    /** The switch from X16R/X16Rv2 to KawPow, which brought the DAG. */
    public static final LocalDate KAWPOW_FORK = LocalDate.of(2020, 5, 6);
    public static final double SECONDS_PER_BLOCK = 60.0;
    private static final double DAYS_PER_HALVING = 2_100_000 * SECONDS_PER_BLOCK / 86_400.0;

    private RavencoinBlockReward() {}

    /** RVN per block; 0 before genesis. */
    public static double rewardOn(LocalDate date) {
        if (date.isBefore(GENESIS)) return 0.0;
        int halvings = (int) (ChronoUnit.DAYS.between(GENESIS, date) / DAYS_PER_HALVING);
        return 5_000.0 / Math.pow(2.0, halvings);
    }

    /** RVN issued per second, network-wide. */
    public static double rewardPerSecondOn(LocalDate date) {
        return rewardOn(date) / SECONDS_PER_BLOCK;
    }
}
