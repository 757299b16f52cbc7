package com.example.datacenter.mining;

import java.time.LocalDate;
import java.util.OptionalDouble;

/** Dogecoin's network hashrate in H/s, merge-mined Litecoin hashrate included from 2014-09 ({@code doge_hashrate.csv}). */
public final class DogecoinNetworkHashrate {
    private static final DailySeries SERIES = DailySeries.of("doge_hashrate.csv");

    private DogecoinNetworkHashrate() {}

    /** Empty outside the bundled history. */
    public static OptionalDouble hashrateOn(LocalDate date) {
        return SERIES.on(date);
    }
}
