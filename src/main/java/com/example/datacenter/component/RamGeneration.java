package com.example.datacenter.component;

/**
 * Memory generations. Each newer generation adds a little to the compute multiplier of its
 * modules. Constant names are the strings the catalogue rows use.
 */
public enum RamGeneration {
    SIMM("SIMM", 0.0f),
    SDRAM("SDRAM", 0.01f),
    RDRAM("RDRAM", 0.02f),
    DDR1("DDR", 0.03f),
    DDR2("DDR2", 0.05f),
    DDR3("DDR3", 0.08f),
    DDR4("DDR4", 0.12f),
    DDR5("DDR5", 0.16f);

    private final String displayName;
    private final float computeBonus;

    RamGeneration(String displayName, float computeBonus) {
        this.displayName = displayName;
        this.computeBonus = computeBonus;
    }

    /** Added to a module's base compute multiplier. */
    public float computeBonus() {
        return computeBonus;
    }

    /** The generation as printed on the module, e.g. "DDR3". */
    public String displayName() {
        return displayName;
    }
}
