/*
 * Holds a disk's capacity and SSD flag as an immutable record and serves both through the
 * StorageSpec getters.
 */
package com.example.datacenter.component;

/**
 * A {@link StorageSpec} as plain values.
 */
public record StorageData(long capacityGb, boolean solidState) implements StorageSpec {
    @Override
    public long getCapacityGb() {
        return capacityGb;
    }

    @Override
    public boolean isSolidState() {
        return solidState;
    }
}
