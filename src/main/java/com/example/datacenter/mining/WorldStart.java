package com.example.datacenter.mining;

import com.example.datacenter.Config;
import com.example.datacenter.DataCenterMod;
import com.example.datacenter.migration.WorldMigration;

import java.time.LocalDate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * The calendar's first day for this world, fixed the first time the world runs: the configured
 * {@code calendar.startDateForNewWorlds} for a new world, {@link MiningEra#LEGACY_START} for a
 * world that ran before (older mod data, or game time already past zero).
 */
public final class WorldStart extends SavedData {
    public static final String NAME = "datacenter_world_start";
    private static final String KEY_START = "startEpochDay";

    private static volatile MinecraftServer cachedServer;
    private static volatile LocalDate cached;

    private final LocalDate start;

    private WorldStart(LocalDate start) {
        this.start = start;
    }

    /** This world's start date, decided and stored on first use. */
    public static LocalDate of(MinecraftServer server) {
        LocalDate found = cached;
        if (found != null && cachedServer == server) return found;
        ServerLevel level = server.overworld();
        if (level == null) return MiningEra.LEGACY_START;
        WorldStart data = level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(() -> create(server, level), WorldStart::load, null), NAME);
        cachedServer = server;
        cached = data.start;
        return data.start;
    }

    private static WorldStart create(MinecraftServer server, ServerLevel level) {
        boolean ranBefore = WorldMigration.of(server).isLegacy() || level.getGameTime() > 0;
        LocalDate start = ranBefore ? MiningEra.LEGACY_START : Config.startDateForNewWorlds();
        WorldStart created = new WorldStart(start);
        created.setDirty();
        DataCenterMod.LOGGER.info("Data Center: calendar starts on {} ({})", start,
                ranBefore ? "existing world" : "new world");
        return created;
    }

    private static WorldStart load(CompoundTag tag, HolderLookup.Provider registries) {
        return new WorldStart(tag.contains(KEY_START)
                ? LocalDate.ofEpochDay(tag.getLong(KEY_START)) : MiningEra.LEGACY_START);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong(KEY_START, start.toEpochDay());
        return tag;
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Deciding here, before any player or machine asks, fixes the date on the world's first run.
        of(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        cachedServer = null;
        cached = null;
    }
}
