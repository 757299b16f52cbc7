package com.example.datacenter.mining;

import java.time.LocalDate;
import java.util.OptionalDouble;

/** Chia's network space in bytes ({@code xch_netspace.csv}). */
public final class ChiaNetworkSpace {
    private static final DailySeries SERIES = DailySeries.of("xch_netspace.csv");

    private ChiaNetworkSpace() {}

    /** Empty outside the bundled history. */
    public static OptionalDouble netspaceOn(LocalDate date) {
        return SERIES.on(date);
    }
}
