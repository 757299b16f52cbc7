package com.example.datacenter.mining;

import java.time.LocalDate;
import java.util.OptionalDouble;

/** Monero's network hashrate in H/s ({@code xmr_hashrate.csv}). */
public final class MoneroNetworkHashrate {
    private static final DailySeries SERIES = DailySeries.of("xmr_hashrate.csv");

    private MoneroNetworkHashrate() {}

    /** Empty outside the bundled history. */
    public static OptionalDouble hashrateOn(LocalDate date) {
        return SERIES.on(date);
    }
}
