package com.example.datacenter.staff;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * What a technician can do besides clearing incidents and fitting parts from the shelf. Skills are
 * rolled when a technician is hired; {@link #PREVENTIVE_MAINTENANCE} is only ever learnt on a course.
 */
public enum TechnicianSkill {
    /** Clears coolant leaks. */
    COOLANT,
    /** Racks servers from the stores into empty bays. */
    RACKING,
    /** Sets a cabinet's overclock dial to the highest safe step. */
    OVERCLOCKING,
    /** Points mining rigs at the most profitable algorithm. */
    RETASKING,
    /** Trims room fans to their intake temperature. */
    COOLING,
    /** Blows the dust out of machines. */
    CLEANING,
    /** May buy parts for machines that have not failed. */
    STOCKTAKING,
    /** May buy parts in the shop. */
    PURCHASING,
    /** Changes parts that are about to fail. */
    DIAGNOSIS,
    /** Fits better parts from the bench. */
    UPGRADING,
    /** Machines in the room wear less (reliability.skillPercent). */
    PREVENTIVE_MAINTENANCE;

    /** Price of the course that teaches one skill, in cents. */
    public static final long COURSE_CENTS = 50_000L;

    /** Whether a new hire may bring the skill along. */
    public boolean rolled() {
        return this != PREVENTIVE_MAINTENANCE;
    }

    public int bit() {
        return 1 << ordinal();
    }

    public Component displayName() {
        return Component.translatable("staff.datacenter.skill." + name().toLowerCase(Locale.ROOT));
    }
}
