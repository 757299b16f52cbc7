package com.example.datacenter.component;

/** A machine whose parts age under an {@link Upkeep}. */
public interface UpkeepMachine {

    /** The machine's upkeep state. */
    Upkeep getUpkeep();

    /** The current {@link Reliability.Discount}, packed for the machine panel. */
    int upkeepPacked();
}
