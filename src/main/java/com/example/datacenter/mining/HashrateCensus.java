package com.example.datacenter.mining;

/**
 * Every machine's hashrate on the server, summed per algorithm and double-buffered: reports go
 * into this tick's tally, {@link #swap()} at the end of the server tick makes it the figure that
 * {@link NetworkShare} reads during the next one.
 */
public final class HashrateCensus {
    private static final int N = MiningAlgorithm.values().length;
    private static final double[] CURRENT = new double[N];
    private static final double[] LAST = new double[N];

    private HashrateCensus() {}

    /** Adds a machine's rate (H/s, or bytes for Chia) to this tick's tally. */
    public static synchronized void report(MiningAlgorithm algorithm, long hashrate) {
        if (hashrate > 0) CURRENT[algorithm.ordinal()] += hashrate;
    }

    /** Ends the tick: this tick's tally becomes the published one and a new tally starts. */
    public static synchronized void swap() {
        System.arraycopy(CURRENT, 0, LAST, 0, N);
        java.util.Arrays.fill(CURRENT, 0.0);
    }

    /** The whole server's rate on {@code algorithm} during the last complete tick. */
    public static synchronized double lastTick(MiningAlgorithm algorithm) {
        return LAST[algorithm.ordinal()];
    }
}
