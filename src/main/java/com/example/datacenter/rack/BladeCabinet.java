package com.example.datacenter.rack;

import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A cabinet of blade bays: servers sit in {@link #getInventory()} slots 0..{@link #getBayCount()}-1
 * and share one overclock dial. Staff and service contracts work on any cabinet through this.
 */
public interface BladeCabinet {

    /** The bays, one server per slot. */
    ItemStackHandler getInventory();

    /** How many bays the cabinet has. */
    int getBayCount();

    int getOverclockStep();

    void setOverclockStep(int step);

    /** Bit i is set while bay i ran last tick. */
    int getActiveBayMask();

    /** The cabinet is showing a fault (incident or thermal crash). */
    boolean isFaulted();
}
