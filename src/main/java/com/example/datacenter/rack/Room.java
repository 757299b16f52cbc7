package com.example.datacenter.rack;

import net.minecraft.core.BlockPos;

/**
 * One sealed room's shared air. Every machine, fan and air conditioner that breathes from or blows
 * into the room works on the same object, found through {@link RoomThermalManager}.
 */
public class Room {

    /** The room's anchor cell, as {@link RoomFinder} reports it; the room's identity. */
    public final BlockPos anchor;
    /** Air cells in the room. */
    public int volumeBlocks;
    /** Air temperature (°C). */
    public float temperature;
    /** Outdoor temperature the walls leak toward (°C). */
    float ambientC;
    /** Game time the room was last looked up; stale rooms are forgotten. */
    long lastSeenTick;

    Room(BlockPos anchor, int volumeBlocks, float temperature, float ambientC) {
        this.anchor = anchor;
        this.volumeBlocks = volumeBlocks;
        this.temperature = temperature;
        this.ambientC = ambientC;
    }

    public float getTemperature() {
        return temperature;
    }
}
