package com.example.datacenter.rack;

import com.example.datacenter.Config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The live {@link Room}s of every level, keyed by dimension and anchor. Machines heat them, coolers
 * cool them, and every tick their walls leak heat toward the outdoor temperature. A room nobody has
 * looked up for a while is forgotten; it would have settled at ambient anyway.
 */
public final class RoomThermalManager {

    /** Wall conductance per face of the room's surface (W/K). */
    private static final float WALL_WATTS_PER_KELVIN_PER_FACE = 0.2f;
    /** A room not looked up for this long is dropped. */
    private static final long STALE_TICKS = 6_000L;

    /** Server thread only. */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Room>> ROOMS = new HashMap<>();

    private RoomThermalManager() {
    }

    /**
     * The live room at {@code anchor}, created if missing. A new room starts at {@code before}'s
     * temperature when given (the room was re-anchored by a block change), otherwise at ambient.
     * An existing room takes the new volume and ambient.
     */
    public static Room getOrCreate(Level level, BlockPos anchor, int volumeBlocks, float ambientC,
                                   @Nullable Room before) {
        Map<BlockPos, Room> rooms = ROOMS.computeIfAbsent(level.dimension(), k -> new HashMap<>());
        Room room = rooms.get(anchor);
        if (room == null) {
            room = new Room(anchor.immutable(), volumeBlocks,
                    before != null ? before.temperature : ambientC, ambientC);
            rooms.put(room.anchor, room);
        }
        room.volumeBlocks = volumeBlocks;
        room.ambientC = ambientC;
        room.lastSeenTick = level.getGameTime();
        return room;
    }

    /**
     * The live room a block sees on one side, or null unless that side is sealed. {@code previous}
     * (the room that side had before) passes its temperature on when the anchor is unchanged.
     */
    public static @Nullable Room sideRoom(Level level, RoomFinder.Result side, @Nullable Room previous) {
        if (side.kind() != RoomFinder.Kind.SEALED) return null;
        Room before = previous != null && previous.anchor.equals(side.anchor()) ? previous : null;
        return getOrCreate(level, side.anchor(), side.volumeBlocks(),
                AmbientTemperature.celsiusAt(level, side.anchor()), before);
    }

    /** The live room at {@code anchor}, or null when none is tracked. Creates nothing. */
    public static @Nullable Room peek(Level level, BlockPos anchor) {
        if (anchor == null) return null;
        Map<BlockPos, Room> rooms = ROOMS.get(level.dimension());
        return rooms == null ? null : rooms.get(anchor);
    }

    /** Every tick: walls leak each room toward its ambient, stale rooms are dropped. */
    public static void tickAll(MinecraftServer server) {
        boolean heat = heatEnabled();
        for (ServerLevel level : server.getAllLevels()) {
            Map<BlockPos, Room> rooms = ROOMS.get(level.dimension());
            if (rooms == null || rooms.isEmpty()) continue;
            long now = level.getGameTime();
            Iterator<Room> it = rooms.values().iterator();
            while (it.hasNext()) {
                Room room = it.next();
                if (now - room.lastSeenTick > STALE_TICKS) {
                    it.remove();
                    continue;
                }
                // With the heat model off a room simply is the outdoor temperature.
                if (!heat || room.volumeBlocks <= 0) {
                    room.temperature = room.ambientC;
                    continue;
                }
                room.temperature += (room.ambientC - room.temperature) * leakFraction(room.volumeBlocks);
            }
        }
    }

    /**
     * Fraction of the gap to ambient closed per tick. The surface grows as volume^(2/3) while the
     * heat capacity grows with volume, so a big room holds its temperature longer.
     */
    static float leakFraction(int volumeBlocks) {
        float surfaceFaces = 6f * (float) Math.pow(volumeBlocks, 2.0 / 3.0);
        float fraction = WALL_WATTS_PER_KELVIN_PER_FACE * surfaceFaces
                * RackThermalSimulation.roomDegreesPerWattTick(volumeBlocks);
        return Math.min(1f, fraction);
    }

    /** Forgets a level's rooms (it unloaded). */
    public static void clear(Level level) {
        ROOMS.remove(level.dimension());
    }

    /** Forgets every room (the server stopped). */
    public static void clearAll() {
        ROOMS.clear();
    }

    /** Whether the heat model is on; true before the config has loaded. */
    static boolean heatEnabled() {
        try {
            return Config.HEAT_ENABLED.get();
        } catch (IllegalStateException notLoaded) {
            return true;
        }
    }
}
