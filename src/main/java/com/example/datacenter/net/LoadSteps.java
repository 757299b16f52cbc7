package com.example.datacenter.net;

import java.util.List;

/**
 * The compute-load steps, as raw hashrates (megahash/s). A step is a demand
 * level: a rig with work asks its network for exactly the selected rate.
 */
public final class LoadSteps {

    /** Fallback when the config is not loaded or its list is empty. */
    public static final List<Long> DEFAULT = List.of(1_000L, 10_000L, 100_000L, 1_000_000L, 10_000_000L);

    private LoadSteps() {
    }

    /** How many steps exist (from config). */
    public static int count() {
        return NetConfig.loadSteps().size();
    }

    /** Hashrate (MH/s) of a step, with the index clamped into range. */
    public static long rate(int index) {
        var steps = NetConfig.loadSteps();
        // Clamps into range, so with the five default steps, index -3 gives 1000 and index 9 gives
        // 10_000_000. loadSteps never returns an empty list, so the index is always valid.
        return steps.get(Math.max(0, Math.min(steps.size() - 1, index)));
    }

    /** What a rig asks its network for: the full selected hashrate when it has
     *  work, nothing when idle. */
    public static long demand(int step, boolean hasWork) {
        return hasWork ? rate(step) : 0L;
    }
}
