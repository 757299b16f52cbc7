package com.example.datacenter.component;

/**
 * Interface shared by the PSU item family.
 */
public interface PsuSpec {
    /**
     * Whether this PSU only supplies 12V rail power.
     */
    boolean isTwelveVoltOnly();

    /** Maximum FE/tick passed through. */
    int getMaxPowerThroughput();

    /** FE of heat wasted per FE passed through. */
    float getWasteHeatPerFe();

    /** Conversion efficiency in [0, 1]. */
    float getEfficiency();
}
