package com.example.datacenter.mining;

import java.time.LocalDate;
import java.util.OptionalDouble;

/**
 * Bitcoin's historical difficulty ({@code btc_difficulty.csv}) and the network hashrate it
 * implies: difficulty x 2^32 hashes every 600 seconds.
 */
public final class BitcoinDifficultyHistory {
    private static final DailySeries DIFFICULTY = DailySeries.of("btc_difficulty.csv");
    private static final double HASHES_PER_DIFFICULTY = 4_294_967_296.0;
    private static final double SECONDS_PER_BLOCK = 600.0;

    private BitcoinDifficultyHistory() {}

    /** Network hashrate in H/s; empty outside the bundled history. */
    public static OptionalDouble networkHashrateOn(LocalDate date) {
        OptionalDouble difficulty = DIFFICULTY.on(date);
        return difficulty.isPresent()
                ? OptionalDouble.of(difficulty.getAsDouble() * HASHES_PER_DIFFICULTY / SECONDS_PER_BLOCK)
                : OptionalDouble.empty();
    }
}
