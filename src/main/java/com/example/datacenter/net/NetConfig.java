package com.example.datacenter.net;

import com.example.datacenter.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid's view of the config file. Values are read at call time;
 * {@link #version()} bumps whenever the config changes, so caches keyed on it
 * stay exact.
 */
public final class NetConfig implements NetLimits {

    public static final NetConfig INSTANCE = new NetConfig();

    /**
     * Starts at 1 while cachedStepsVersion starts at 0, so the first loadSteps call always reads
     * the config.
     */
    private static volatile int version = 1;
    private static volatile List<Long> cachedSteps;
    private static volatile int cachedStepsVersion = 0;

    private NetConfig() {
    }

    /** Bumps the version after a config change. */
    public static void configChanged() {
        // After any bump, the next loadSteps call re-reads the list.
        version++;
    }

    @Override
    public long capacity(CableGrade grade) {
        try {
            return switch (grade) {
                case COPPER -> Config.NET_CABLE_COPPER_CAPACITY.get();
                case TWISTED_PAIR -> Config.NET_CABLE_TWISTED_PAIR_CAPACITY.get();
                case FIBRE -> Config.NET_CABLE_FIBRE_CAPACITY.get();
                case SUPERCONDUCTOR -> Config.NET_CABLE_SUPERCONDUCTOR_CAPACITY.get();
            };
        } catch (IllegalStateException notLoaded) {
            // Uses the grade's built-in capacity until the config can be read.
            return grade.defaultCapacity(); // config not loaded yet
        }
    }

    @Override
    public int maxBlocks() {
        try {
            return Config.NET_MAX_BLOCKS_PER_NET.get();
        } catch (IllegalStateException notLoaded) {
            // The same built-in limit as NetLimits.DEFAULTS.
            return 8192;
        }
    }

    @Override
    public int version() {
        return version;
    }

    /** Default load step, as an index into the active step list (clamped;
     *  the top step while the config is not loaded). */
    public static int defaultLoadStep() {
        int count = LoadSteps.count();
        try {
            // The configured index is clamped to the active list, e.g. 7 with five steps gives 4.
            return Math.max(0, Math.min(count - 1, Config.NET_DEFAULT_LOAD_STEP.get()));
        } catch (IllegalStateException notLoaded) {
            // The top step: with DEFAULT that is index 4, 10_000_000.
            return count - 1;
        }
    }

    public static double hostingCustomerLoad() {
        try {
            return Config.NET_HOSTING_CUSTOMER_LOAD.get();
        } catch (IllegalStateException notLoaded) {
            return 0.85;
        }
    }

    /** The active load steps (hashrates). Computed once per config version. */
    public static List<Long> loadSteps() {
        var steps = cachedSteps;
        if (steps != null && cachedStepsVersion == version) return steps;
        // The version is read before the config. If it changes mid-read, the older stamp is stored
        // and the next call reads again.
        int v = version;
        List<Long> out;
        try {
            var read = new ArrayList<Long>();
            for (Number n : Config.NET_LOAD_STEPS.get()) read.add(n.longValue());
            // An empty configured list falls back to DEFAULT, so callers never see an empty list.
            out = read.isEmpty() ? LoadSteps.DEFAULT : List.copyOf(read);
        } catch (IllegalStateException notLoaded) {
            // Not cached, so a later call retries once the config is loaded.
            return LoadSteps.DEFAULT; // config unreadable here — nothing to cache
        }
        cachedSteps = out;
        cachedStepsVersion = v;
        return out;
    }
}
