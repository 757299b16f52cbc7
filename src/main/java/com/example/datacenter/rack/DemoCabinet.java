package com.example.datacenter.rack;

import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A cabinet that can be switched into demo mode: it draws nothing, computes nothing and shows its
 * occupied bays as running.
 */
public interface DemoCabinet {

    boolean isDemo();

    void setDemo(boolean demo);

    ItemStackHandler getInventory();

    /** Bit i set for each non-empty slot i of {@code bays}. */
    static int occupiedMask(ItemStackHandler bays) {
        int mask = 0;
        // An int holds 32 bays; no cabinet has more.
        int slots = Math.min(32, bays.getSlots());
        for (int i = 0; i < slots; i++) {
            if (!bays.getStackInSlot(i).isEmpty()) mask |= 1 << i;
        }
        return mask;
    }
}
