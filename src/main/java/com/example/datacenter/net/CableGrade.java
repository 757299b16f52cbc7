package com.example.datacenter.net;

/**
 * The grade of a compute cable: its config id and built-in default capacity.
 */
public enum CableGrade {

    /**
     * Each grade holds 25 to 50 times the one below it: 10,000, then 250,000, then 10,000,000,
     * then 500,000,000.
     */
    COPPER("copper", 10_000L),
    TWISTED_PAIR("twistedPair", 250_000L),
    FIBRE("fibre", 10_000_000L),
    SUPERCONDUCTOR("superconductor", 500_000_000L);

    private final String configId;
    private final long defaultCapacity;

    CableGrade(String configId, long defaultCapacity) {
        this.configId = configId;
        this.defaultCapacity = defaultCapacity;
    }

    /** The id of this grade in config. */
    public String configId() {
        return configId;
    }

    /** The built-in default capacity of this grade. */
    public long defaultCapacity() {
        return defaultCapacity;
    }
}
