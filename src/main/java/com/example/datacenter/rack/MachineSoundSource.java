package com.example.datacenter.rack;

/**
 * What the client sound loop reads from a machine to pick and scale its hum: whether it runs,
 * whether it faults, its airflow and its load.
 */
public interface MachineSoundSource {

    /** The family of sounds a machine uses. */
    enum Kind { RACK, ASIC }

    boolean soundRunning();

    boolean soundFaulted();

    /** Airflow of the machine's fans, in CFM. */
    float soundAirflowCfm();

    /** Load from 0 to 1. */
    float soundLoad();

    Kind soundKind();
}
