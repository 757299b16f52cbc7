package com.example.datacenter.component;

/**
 * The disk description shared by {@link StorageItem} and {@link StorageData}.
 */
public interface StorageSpec {
    /** Capacity in GB. */
    long getCapacityGb();

    /** {@code true} for flash (SSD), {@code false} for spinning rust (HDD). */
    boolean isSolidState();
}
