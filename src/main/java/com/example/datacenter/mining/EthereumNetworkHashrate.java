package com.example.datacenter.mining;

import java.time.LocalDate;
import java.util.OptionalDouble;

/** Ethereum's network hashrate in H/s ({@code eth_hashrate.csv}). Proof-of-work ended with the Merge. */
public final class EthereumNetworkHashrate {
    private static final DailySeries SERIES = DailySeries.of("eth_hashrate.csv");

    private EthereumNetworkHashrate() {}

    /** Empty before Frontier; 0 from the Merge on, when mining ended. */
    public static OptionalDouble hashrateOn(LocalDate date) {
        if (date.isBefore(EthereumBlockReward.FRONTIER)) return OptionalDouble.empty();
        if (!date.isBefore(EthereumBlockReward.MERGE)) return OptionalDouble.of(0.0);
        return SERIES.on(date);
    }
}
