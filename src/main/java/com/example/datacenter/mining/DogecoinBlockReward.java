package com.example.datacenter.mining;

import java.time.LocalDate;

/**
 * Dogecoin's block reward: the early random rewards counted at their average, stepping down at
 * each 100,000-block mark, then a flat 10,000 DOGE a minute from block 600,000 for ever.
 */
public final class DogecoinBlockReward {
    public static final LocalDate GENESIS = LocalDate.of(2013, 12, 6);
    /** Block 371,337: auxiliary proof of work, Dogecoin merge-mined with Litecoin. */
    public static final LocalDate MERGE_MINING_WITH_LITECOIN_START = LocalDate.of(2014, 9, 11);
    public static final double SECONDS_PER_BLOCK = 60.0;

    /** Dates the reward steps reached (blocks 100k, 145k, 200k, 300k, 400k, 500k, 600k). */
    private static final LocalDate[] STEPS = {
            LocalDate.of(2014, 2, 14),
            LocalDate.of(2014, 3, 17),
            LocalDate.of(2014, 4, 28),
            LocalDate.of(2014, 7, 15),
            LocalDate.of(2014, 10, 5),
            LocalDate.of(2014, 12, 14),
            LocalDate.of(2015, 2, 26),
    };
    /** Average DOGE per block before each step, and after the last. */
    private static final double[] REWARDS = {500_000, 250_000, 250_000, 125_000, 62_500, 31_250, 15_625, 10_000};

    private DogecoinBlockReward() {}

    /** DOGE per block; 0 before genesis. */
    public static double rewardOn(LocalDate date) {
        if (date.isBefore(GENESIS)) return 0.0;
        int i = 0;
        while (i < STEPS.length && !date.isBefore(STEPS[i])) i++;
        return REWARDS[i];
    }

    /** DOGE issued per second, network-wide. */
    public static double rewardPerSecondOn(LocalDate date) {
        return rewardOn(date) / SECONDS_PER_BLOCK;
    }
}
