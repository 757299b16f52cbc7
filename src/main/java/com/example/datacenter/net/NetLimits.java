package com.example.datacenter.net;

/**
 * The few numbers the grid reads from config. Production: {@link NetConfig};
 * {@link #DEFAULTS} holds the built-in values.
 */
public interface NetLimits {

    long capacity(CableGrade grade);

    int maxBlocks();

    /**
     * Version stamp for caches keyed on these numbers. Implementations whose
     * numbers never change return 0.
     */
    default int version() {
        // A constant stamp, so caches keyed on it are never invalidated.
        return 0;
    }

    NetLimits DEFAULTS = new NetLimits() {
        @Override
        public long capacity(CableGrade grade) {
            return grade.defaultCapacity();
        }

        @Override
        public int maxBlocks() {
            // The same block limit NetConfig uses before the config is loaded.
            return 8192;
        }
    };
}
