/*
 * Keeps per-world state in the overworld's saved data: whether the world held pre-2.0 data files,
 * and which player UUIDs have already seen the change notice. of() loads or creates this state
 * once per server and keeps it in two static fields. create() runs only when no saved record
 * exists, so the legacy decision is made once and then stays fixed in the save. save() and load()
 * store the flag and the told set as a boolean and a list of UUID strings. The start and stop
 * handlers fill and clear the cache.
 */
package com.example.datacenter.migration;

import com.example.datacenter.DataCenterMod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * World-level markers: whether this world predates 2.0, and which players
 * have already been told what changed.
 *
 * <p>Legacy decision: whether any pre-2.0 data file exists in the world's
 * data folder when the marker is first created.
 */
public final class WorldMigration extends SavedData {

    public static final String NAME = "datacenter_migration";
    public static final String KEY_LEGACY = "legacy";
    public static final String KEY_TOLD = "told";

    /** Cached instance for {@link #of}, valid for the server it was loaded from. */
    private static volatile MinecraftServer cachedServer;
    private static volatile WorldMigration cached;

    private boolean legacy;
    private final Set<UUID> told = new HashSet<>();

    private WorldMigration(boolean legacy) {
        this.legacy = legacy;
    }

    /** The pre-2.0 save files. Present means data that predates 2.0.0. */
    static final List<String> OLD_DATA_FILES = List.of(
            "datacenter_wallets", "datacenter_wallet", "datacenter_bank",
            "datacenter_hosting_reputation", "datacenter_hosting_reputations",
            "datacenter_hosting_customers", "datacenter_software_research",
            "datacenter_mining_policy", "datacenter_mining_policies",
            "datacenter_compute_records", "datacenter_hash_records",
            "datacenter_timber_market", "datacenter_politics",
            "datacenter_incidents", "datacenter_news",
            "datacenter_coin_supply");

    /** True if any pre-2.0 data file exists in the given folder. */
    public static boolean decide(Path dataFolder) {
        // Returns at the first match, so a folder holding only datacenter_news.dat marks the world
        // legacy. Only regular files named with a .dat suffix count.
        for (String name : OLD_DATA_FILES) {
            if (Files.isRegularFile(dataFolder.resolve(name + ".dat"))) return true;
        }
        return false;
    }

    /** The persistent state for this world, created the first time it is asked for. */
    public static WorldMigration of(MinecraftServer server) {
        WorldMigration found = cached;
        // The cache is used only when it was filled for this same server object; otherwise the
        // state is looked up again.
        if (found != null && cachedServer == server) return found;
        ServerLevel level = server.overworld();
        // computeIfAbsent calls create only when the storage has no record under NAME; otherwise
        // load rebuilds the stored record, so the data folder is checked only once per world.
        found = level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        () -> create(level), WorldMigration::load, null),
                NAME);
        cachedServer = server;
        cached = found;
        return found;
    }

    private static WorldMigration create(ServerLevel level) {
        boolean legacy = decide(level.getServer()
                .getWorldPath(LevelResource.ROOT)
                .resolve("data"));
        WorldMigration created = new WorldMigration(legacy);
        // Marking dirty gets the new flag written even if no player is ever told; without it, the
        // next start would check the data folder again and could decide differently.
        created.setDirty();
        DataCenterMod.LOGGER.info(
                "Data Center: {} (game time {})",
                legacy ? "world from before 2.0, players get the change notice once"
                        : "new world, no change notice", level.getGameTime());
        return created;
    }

    private static WorldMigration load(CompoundTag tag, HolderLookup.Provider registries) {
        WorldMigration loaded = new WorldMigration(tag.getBoolean(KEY_LEGACY));
        // Entries that are not strings are not returned for the TAG_STRING type, and strings that
        // fail to parse as UUIDs are skipped, so one bad entry does not drop the others.
        ListTag list = tag.getList(KEY_TOLD, net.minecraft.nbt.Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            try {
                loaded.told.add(UUID.fromString(list.getString(i)));
            } catch (IllegalArgumentException ignored) {}
        }
        return loaded;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean(KEY_LEGACY, legacy);
        ListTag list = new ListTag();
        for (UUID id : told) list.add(StringTag.valueOf(id.toString()));
        tag.put(KEY_TOLD, list);
        return tag;
    }

    public boolean isLegacy() { return legacy; }

    public boolean hasBeenTold(UUID player) { return told.contains(player); }

    public boolean markTold(UUID player) {
        // Set.add returns false for a player already recorded, so the data is marked dirty only
        // when something changed.
        if (told.add(player)) {
            setDirty();
            return true;
        }
        return false;
    }

    public boolean setLegacyForTest(boolean value) {
        boolean old = legacy;
        legacy = value;
        // Emptying told makes every player eligible for the notice again under the new flag; the
        // previous flag is returned.
        told.clear();
        setDirty();
        return old;
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        of(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Dropping both references makes the next of() call look the state up from that server's
        // storage.
        cached = null;
        cachedServer = null;
    }
}
