/*
 * Keeps every open incident in one SavedData on the overworld's storage, whatever dimension asks.
 * Machine incidents sit in a map from dimension id to packed block position to a Machine holding
 * flags, a tripped bay and a crash end time. Site incidents map each owner to two end times. All
 * times come from the overworld's game time, so crash and site ends in every dimension share one
 * clock. Each method that changes anything calls setDirty so save writes it, and load rebuilds
 * both maps from the same tags.
 */
package com.example.datacenter.incident;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * The open incidents of the world, saved with it: machine incidents by dimension and position,
 * site incidents by owner with the game time they end. One store per server, kept with the
 * overworld's data; the level passed to each method names the dimension.
 */
public final class IncidentManager extends SavedData {

    private static final String NAME = "datacenter_incidents";

    /** Open incidents of one machine. */
    static final class Machine {
        /**
         * The owner last given to open. It is used by openFor to filter rows for the alarm panel.
         */
        @Nullable UUID owner;
        boolean fan;
        boolean coolant;
        /**
         * −1 means no supply is tripped. Otherwise this holds the bay index passed to open.
         */
        int trippedBay = -1;
        /** Game time the software crash ends, 0 when none. */
        long crashUntil;

        /**
         * A crash counts only while its end lies ahead, so it lapses without a resolve. With
         * crashUntil 1200, it is open at now 1199 but not at now 1200.
         */
        boolean any(long now) {
            return fan || coolant || trippedBay >= 0 || crashUntil > now;
        }
    }

    /** One open machine incident, for the alarm panel. */
    record Open(IncidentType type, BlockPos pos, int bay) {}

    /**
     * Outer key is the dimension id string, inner key is BlockPos.asLong. Empty inner maps are
     * removed by tidy and clearAt.
     */
    private final Map<String, Map<Long, Machine>> machines = new HashMap<>();
    /** Owner → {outage end, DDoS end} in game time. */
    private final Map<UUID, long[]> sites = new HashMap<>();

    private IncidentManager() {
    }

    public static IncidentManager get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        // Any level resolves to the overworld's store, so one instance serves the whole server.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(IncidentManager::new, IncidentManager::load, null), NAME);
    }

    private static String dim(ServerLevel level) {
        return level.dimension().location().toString();
    }

    private static long now(ServerLevel level) {
        // The overworld's clock is used even for other dimensions, matching the times Incidents
        // passes to the site methods.
        return level.getServer().overworld().getGameTime();
    }

    @Nullable
    Machine machine(ServerLevel level, BlockPos pos) {
        Map<Long, Machine> byPos = machines.get(dim(level));
        return byPos == null ? null : byPos.get(pos.asLong());
    }

    Machine machineOrCreate(ServerLevel level, BlockPos pos) {
        // Creates both map levels on demand. Unlike machine(), it therefore never returns null.
        return machines.computeIfAbsent(dim(level), k -> new HashMap<>())
                .computeIfAbsent(pos.asLong(), k -> new Machine());
    }

    /** Drops the entry when nothing is open any more. */
    private void tidy(ServerLevel level, BlockPos pos) {
        Map<Long, Machine> byPos = machines.get(dim(level));
        if (byPos == null) return;
        Machine m = byPos.get(pos.asLong());
        // An entry whose only open item was a now-lapsed crash is also dropped here.
        if (m != null && !m.any(now(level))) byPos.remove(pos.asLong());
        if (byPos.isEmpty()) machines.remove(dim(level));
    }

    public boolean isOpen(ServerLevel level, BlockPos pos, IncidentType type) {
        Machine m = machine(level, pos);
        if (m == null) return false;
        return switch (type) {
            case FAN_SEIZURE -> m.fan;
            case PSU_TRIP -> m.trippedBay >= 0;
            case COOLANT_LEAK -> m.coolant;
            case SOFTWARE_CRASH -> m.crashUntil > now(level);
            // Site incidents are never stored per machine, so they always read false here.
            case GRID_OUTAGE, DDOS -> false;
        };
    }

    /** Whether anything is open at the machine. */
    boolean anyOpen(ServerLevel level, BlockPos pos) {
        Machine m = machine(level, pos);
        return m != null && m.any(now(level));
    }

    /** The bay whose supply tripped, −1 if none. */
    public int trippedBay(ServerLevel level, BlockPos pos) {
        Machine m = machine(level, pos);
        // A missing entry reads as −1, the same as no trip.
        return m == null ? -1 : m.trippedBay;
    }

    /** Opens a machine incident ({@code bay} only for a PSU trip, else ignored). */
    void open(ServerLevel level, BlockPos pos, @Nullable UUID owner, IncidentType type, int bay, long crashTicks) {
        Machine m = machineOrCreate(level, pos);
        // Each open overwrites the owner, so the latest caller's owner wins.
        m.owner = owner;
        switch (type) {
            case FAN_SEIZURE -> m.fan = true;
            case PSU_TRIP -> m.trippedBay = bay;
            case COOLANT_LEAK -> m.coolant = true;
            // A crash lasts at least one tick. With now 5000 and crashTicks 0, crashUntil becomes
            // 5001.
            case SOFTWARE_CRASH -> m.crashUntil = now(level) + Math.max(1L, crashTicks);
            // Site types change no flag, though the entry and its owner are still created.
            default -> { }
        }
        setDirty();
    }

    /** Closes a machine incident. For a PSU trip only the given bay's trip is cleared. */
    public void resolve(ServerLevel level, IncidentType type, BlockPos pos, int bay) {
        Machine m = machine(level, pos);
        if (m == null) return;
        switch (type) {
            case FAN_SEIZURE -> m.fan = false;
            case PSU_TRIP -> {
                // A negative bay clears any trip. Otherwise only a matching bay clears: with
                // trippedBay 2, resolving bay 1 leaves it tripped.
                if (bay < 0 || m.trippedBay == bay) m.trippedBay = -1;
            }
            case COOLANT_LEAK -> m.coolant = false;
            case SOFTWARE_CRASH -> m.crashUntil = 0;
            default -> { }
        }
        // Tidying drops the entry once this resolve leaves nothing open.
        tidy(level, pos);
        setDirty();
    }

    /** Forgets everything open at the position (the machine is gone). */
    void clearAt(ServerLevel level, BlockPos pos) {
        Map<Long, Machine> byPos = machines.get(dim(level));
        // setDirty runs only when an entry actually existed.
        if (byPos != null && byPos.remove(pos.asLong()) != null) {
            if (byPos.isEmpty()) machines.remove(dim(level));
            setDirty();
        }
    }

    /** Open machine incidents of one owner in this level, for the alarm panel. */
    List<Open> openFor(ServerLevel level, @Nullable UUID owner) {
        List<Open> out = new ArrayList<>();
        Map<Long, Machine> byPos = machines.get(dim(level));
        if (byPos == null) return out;
        long now = now(level);
        for (Map.Entry<Long, Machine> e : byPos.entrySet()) {
            Machine m = e.getValue();
            // A null owner matches only entries whose owner is also null. A non-null owner must be
            // equal.
            if (owner == null ? m.owner != null : !owner.equals(m.owner)) continue;
            BlockPos pos = BlockPos.of(e.getKey());
            // Each open flag gives its own row, so one machine can yield up to four rows. Only the
            // PSU row carries a bay.
            if (m.fan) out.add(new Open(IncidentType.FAN_SEIZURE, pos, -1));
            if (m.trippedBay >= 0) out.add(new Open(IncidentType.PSU_TRIP, pos, m.trippedBay));
            if (m.coolant) out.add(new Open(IncidentType.COOLANT_LEAK, pos, -1));
            if (m.crashUntil > now) out.add(new Open(IncidentType.SOFTWARE_CRASH, pos, -1));
        }
        return out;
    }

    // --- Site incidents -----------------------------------------------------------------------

    private static int siteIndex(IncidentType type) {
        // Every type other than GRID_OUTAGE, machine types included, maps to the DDoS slot.
        return type == IncidentType.GRID_OUTAGE ? 0 : 1;
    }

    /** Whether the owner's site incident of this type is running at game time {@code now}. */
    boolean siteOpen(UUID owner, IncidentType type, long now) {
        long[] ends = sites.get(owner);
        // An empty slot holds 0, which is never greater than a non-negative game time.
        return ends != null && ends[siteIndex(type)] > now;
    }

    void openSite(UUID owner, IncidentType type, long until) {
        // Overwrites that slot's end and keeps the other slot's end.
        sites.computeIfAbsent(owner, k -> new long[2])[siteIndex(type)] = until;
        setDirty();
    }

    /** Site incidents that ended by {@code now}, as (owner, type) pairs; they are removed. */
    List<Map.Entry<UUID, IncidentType>> expireSites(long now) {
        List<Map.Entry<UUID, IncidentType>> ended = new ArrayList<>();
        var it = sites.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, long[]> e = it.next();
            long[] ends = e.getValue();
            for (IncidentType type : new IncidentType[]{IncidentType.GRID_OUTAGE, IncidentType.DDOS}) {
                int i = siteIndex(type);
                // Zero slots are skipped. An end equal to now counts as ended: an outage ending at
                // 3000 is reported and zeroed at now 3000.
                if (ends[i] != 0 && ends[i] <= now) {
                    ends[i] = 0;
                    ended.add(Map.entry(e.getKey(), type));
                }
            }
            // The iterator's remove drops owners with nothing left, without upsetting the loop.
            if (ends[0] == 0 && ends[1] == 0) it.remove();
        }
        // Marks the data dirty only when something ended.
        if (!ended.isEmpty()) setDirty();
        return ended;
    }

    // --- Persistence --------------------------------------------------------------------------

    private static IncidentManager load(CompoundTag tag, HolderLookup.Provider registries) {
        IncidentManager manager = new IncidentManager();
        for (Tag t : tag.getList("machines", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) t;
            Machine m = new Machine();
            if (e.hasUUID("owner")) m.owner = e.getUUID("owner");
            m.fan = e.getBoolean("fan");
            m.coolant = e.getBoolean("coolant");
            // A missing bay tag reads as −1. save writes the bay even when it is −1.
            m.trippedBay = e.contains("bay") ? e.getInt("bay") : -1;
            m.crashUntil = e.getLong("crashUntil");
            // Entries are regrouped by their stored dimension string, with the packed position as
            // key.
            manager.machines.computeIfAbsent(e.getString("dim"), k -> new HashMap<>()).put(e.getLong("pos"), m);
        }
        for (Tag t : tag.getList("sites", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) t;
            // The two longs land in the same slots siteIndex uses: outage, then DDoS.
            manager.sites.put(e.getUUID("owner"), new long[]{e.getLong("outageUntil"), e.getLong("ddosUntil")});
        }
        return manager;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<String, Map<Long, Machine>> byDim : machines.entrySet()) {
            for (Map.Entry<Long, Machine> e : byDim.getValue().entrySet()) {
                Machine m = e.getValue();
                CompoundTag c = new CompoundTag();
                c.putString("dim", byDim.getKey());
                c.putLong("pos", e.getKey());
                if (m.owner != null) c.putUUID("owner", m.owner);
                c.putBoolean("fan", m.fan);
                c.putBoolean("coolant", m.coolant);
                // −1 is written as is and read back unchanged by load.
                c.putInt("bay", m.trippedBay);
                c.putLong("crashUntil", m.crashUntil);
                list.add(c);
            }
        }
        tag.put("machines", list);
        ListTag siteList = new ListTag();
        for (Map.Entry<UUID, long[]> e : sites.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.putUUID("owner", e.getKey());
            c.putLong("outageUntil", e.getValue()[0]);
            c.putLong("ddosUntil", e.getValue()[1]);
            siteList.add(c);
        }
        tag.put("sites", siteList);
        return tag;
    }
}
