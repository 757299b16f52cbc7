package com.example.datacenter.mining;

import java.time.LocalDate;
import java.util.OptionalDouble;

/** Kaspa's network hashrate in H/s ({@code kas_hashrate.csv}). */
public final class KaspaNetworkHashrate {
    private static final DailySeries SERIES = DailySeries.of("kas_hashrate.csv");

    private KaspaNetworkHashrate() {}

    /** Empty outside the bundled history. */
    public static OptionalDouble hashrateOn(LocalDate date) {
        return SERIES.on(date);
    }
}
