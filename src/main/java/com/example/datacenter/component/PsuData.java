/*
 * Record carrying one data-pack PSU's figures, with each PsuSpec getter returning its matching
 * component exactly as built.
 */
package com.example.datacenter.component;

/**
 * Data-pack-driven {@link PsuSpec} with arbitrary figures.
 */
public record PsuData(int maxPowerThroughput, float wasteHeatPerFe, float efficiency,
        boolean twelveVoltOnly) implements PsuSpec {

    @Override
    public boolean isTwelveVoltOnly() {
        return twelveVoltOnly;
    }

    @Override
    public int getMaxPowerThroughput() {
        return maxPowerThroughput;
    }

    @Override
    public float getWasteHeatPerFe() {
        return wasteHeatPerFe;
    }

    @Override
    public float getEfficiency() {
        return efficiency;
    }
}
