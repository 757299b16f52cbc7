package com.example.datacenter.component;

/**
 * Interface shared by the tiered RAM item family.
 */
public interface RamSpec {
    /** Fraction (0-1) of the base crash chance suppressed by this RAM. */
    float getCrashChanceReduction();

    /**
     * Net multiplier on the bound processor's compute, generation bonus
     * included.
     */
    float getComputeMultiplier();

    /** The DDR generation. */
    RamGeneration getGeneration();

    /**
     * Module capacity in MB; {@code 0} when unrated.
     */
    default int getSizeMb() {
        return 0;
    }
}
