package com.example.datacenter.mining;

import java.time.LocalDate;

/**
 * Chia's farming reward: 2 XCH per block at 4,608 blocks a day, halved every three years from
 * launch, fixed at 0.125 XCH after the fourth halving. The prefarm is not counted.
 */
public final class ChiaBlockReward {
    /** Mainnet launch. */
    public static final LocalDate GENESIS = LocalDate.of(2021, 3, 19);
    public static final double SECONDS_PER_BLOCK = 86_400.0 / 4_608.0;

    private ChiaBlockReward() {}

    /** XCH per block; 0 before launch. */
    public static double rewardOn(LocalDate date) {
        if (date.isBefore(GENESIS)) return 0.0;
        int halvings = 0;
        for (int i = 1; i <= 4; i++) if (!date.isBefore(GENESIS.plusYears(3L * i))) halvings = i;
        return 2.0 / Math.pow(2.0, halvings);
    }

    /** XCH farmed per second, network-wide. */
    public static double rewardPerSecondOn(LocalDate date) {
        return rewardOn(date) / SECONDS_PER_BLOCK;
    }
}
