package com.example.datacenter.mining;

import java.time.LocalDate;

/**
 * Ethereum's proof-of-work block reward: 5 ETH from Frontier, 3 ETH from Byzantium, 2 ETH from
 * Constantinople, nothing from the Merge on (proof of stake). Uncle rewards and fees are left out.
 */
public final class EthereumBlockReward {
    /** The Frontier launch, the first date of the ETH block table. */
    public static final LocalDate FRONTIER = LocalDate.of(2015, 7, 30);
    public static final LocalDate BYZANTIUM = LocalDate.of(2017, 10, 16);
    public static final LocalDate CONSTANTINOPLE = LocalDate.of(2019, 2, 28);
    /** The Merge: the last day of proof-of-work mining is the day before. */
    public static final LocalDate MERGE = LocalDate.of(2022, 9, 15);
    public static final double SECONDS_PER_BLOCK = 13.5;

    private EthereumBlockReward() {}

    /** ETH per block on {@code date}; 0 before Frontier and from the Merge. */
    public static double rewardOn(LocalDate date) {
        if (date.isBefore(FRONTIER) || !date.isBefore(MERGE)) return 0.0;
        if (date.isBefore(BYZANTIUM)) return 5.0;
        if (date.isBefore(CONSTANTINOPLE)) return 3.0;
        return 2.0;
    }

    /** ETH issued to miners per second, network-wide. */
    public static double rewardPerSecondOn(LocalDate date) {
        return rewardOn(date) / SECONDS_PER_BLOCK;
    }
}
