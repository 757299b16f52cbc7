package com.example.datacenter.rack;

/** Something that asked for power last tick. */
public interface PowerDemandSource {

    /** The power (FE/t) demanded on the last tick. */
    int getLastPowerDemand();
}
