package com.example.datacenter.mining;

import java.time.LocalDate;
import java.util.OptionalDouble;

/** Litecoin's network hashrate in H/s ({@code ltc_hashrate.csv}). */
public final class LitecoinNetworkHashrate {
    private static final DailySeries SERIES = DailySeries.of("ltc_hashrate.csv");

    private LitecoinNetworkHashrate() {}

    /** Empty outside the bundled history. */
    public static OptionalDouble hashrateOn(LocalDate date) {
        return SERIES.on(date);
    }
}
