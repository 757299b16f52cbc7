package com.example.datacenter.certification;

import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A bay machine whose servers an audit can inspect: besides its thermal state it shows its bays
 * and the overclock step they run at.
 */
public interface AuditableMachine extends ThermalMachine {

    int getBayCount();

    /** The bays, slots 0 to {@link #getBayCount()} - 1. */
    ItemStackHandler getInventory();

    int getOverclockStep();
}
