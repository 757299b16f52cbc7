package com.example.datacenter.incident;

import java.util.Locale;

/**
 * What can go wrong on its own. Machine incidents sit at a machine's position until they are dealt
 * with (a technician, a spare parts kit, or swapping the part); site incidents hit every machine of
 * one owner and pass by themselves.
 */
public enum IncidentType {
    /** A seized fan: the machine's fans move no air. Only machines with airflow. */
    FAN_SEIZURE(false, 0.30),
    /** A tripped supply: one bay goes unpowered. */
    PSU_TRIP(false, 0.15),
    /** A coolant leak. Only liquid-cooled machines. */
    COOLANT_LEAK(false, 0.10),
    /** The operating system crashed: no output until it has rebooted. Rate from the software. */
    SOFTWARE_CRASH(false, 0.0),
    /** A utility interruption: Grid Connections deliver nothing (US SAIFI average 1.3 a year). */
    GRID_OUTAGE(true, 1.3),
    /** A DDoS attack on the owner's hosting: traffic and income drop. */
    DDOS(true, 4.0);

    /** Whether it hits an owner's whole site rather than one machine. */
    public final boolean site;
    /** Occurrences per machine (or site) per fictional year at frequency 1.0 and 40 °C. */
    public final double perYear;

    IncidentType(boolean site, double perYear) {
        this.site = site;
        this.perYear = perYear;
    }

    /** Translation key of the alert sent when it starts. */
    public String messageKey() {
        return "message.datacenter.incident." + name().toLowerCase(Locale.ROOT);
    }
}
