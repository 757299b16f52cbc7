package com.example.datacenter.hosting;

import com.example.datacenter.DataCenterMod;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModAdvancements;
import com.example.datacenter.wallet.OwnerMessages;
import com.example.datacenter.wallet.WalletOwners;
import com.example.datacenter.wallet.WalletStore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Per-owner hosting reputation. It rises while paying bays are served
 * (boosted by certification level), falls while service is throttled or
 * overloaded, while bays are down, and on crashes. Crossing a customer class's
 * threshold unlocks that class; dropping more than {@link #DROP_MARGIN} below
 * the current class's threshold loses it. The owner is told of each change.
 */
public class HostingReputation {

    public static final double MAX_POINTS = 1000;
    public static final double GAIN_PER_BAY_HOUR = 0.05;
    public static final double THROTTLE_PENALTY_PER_BAY_HOUR = 0.05;
    public static final double DOWNTIME_PENALTY_PER_BAY_HOUR = 0.025;
    public static final double CRASH_PENALTY = 20;
    /** Dropping below (current-class threshold - this) forgets the unlock. */
    public static final int DROP_MARGIN = 25;
    /** Gain bonus per certification level. */
    public static final double CERTIFICATION_GAIN_BONUS_PER_TIER = 0.25;

    /**
     * Map key for the shared ownerless bucket. Instances in it keep a null owner, never this key.
     */
    private static final UUID NOBODY = new UUID(0, 0);

    private final Store store;
    @Nullable
    private final UUID owner; // null only for the NOBODY bucket
    private double points = 0;
    private CustomerClass unlocked = CustomerClass.HOBBYISTS;

    private HostingReputation(Store store, @Nullable UUID owner) {
        this.store = store;
        this.owner = owner;
    }

    /**
     * The reputation for {@code owner}. Pass {@code null} when no owner is known;
     * those share the {@link #NOBODY} bucket.
     */
    public static HostingReputation get(ServerLevel level, @Nullable UUID owner) {
        Store store = Store.get(level);
        UUID key = owner == null ? NOBODY : owner;
        // Repeat calls return the same instance. A new entry starts at 0 points and HOBBYISTS, and
        // it does not dirty the store until adjusted.
        return store.byOwner.computeIfAbsent(key, k -> new HostingReputation(store, owner));
    }

    public double getPoints() {
        return points;
    }

    public CustomerClass getUnlockedClass() {
        return unlocked;
    }

    /**
     * Books one tick of service, scaled by the fictional hours per tick.
     *
     * @param earningBays        bays serving paying tenants
     * @param throttled          {@code true} when service is throttled: all earning bays are penalised
     * @param certificationLevel raises the gain by {@link #CERTIFICATION_GAIN_BONUS_PER_TIER} per level
     * @param downBays           bays currently down
     * @param overcommitBays     earning bays that are overloaded: they earn nothing and are
     *                           penalised like throttled bays (only when not throttled)
     */
    public void recordService(MinecraftServer server, double earningBays, boolean throttled,
                              int certificationLevel, double downBays, double overcommitBays) {
        // Example with h hours per tick: 5 earning bays, 2 of them overloaded, certification 2, 1
        // bay down, not throttled. That gives 0.05·3·h·1.5 − 0.05·2·h − 0.025·1·h = 0.1h.
        // Throttled, the same bays give −0.05·5·h − 0.025h = −0.275h.
        double hours = MiningEra.fictionalHoursPerTick();
        double delta = 0;
        if (earningBays > 0) {
            // Negative counts act as 0. More overloaded than earning bays leaves serving at 0 and
            // caps the penalty at earningBays.
            double overloaded = Math.max(0, overcommitBays);
            double serving = Math.max(0, earningBays - overloaded);
            delta += throttled
                    ? -THROTTLE_PENALTY_PER_BAY_HOUR * earningBays * hours
                    : GAIN_PER_BAY_HOUR * serving * hours
                            * (1 + CERTIFICATION_GAIN_BONUS_PER_TIER * certificationLevel)
                      - THROTTLE_PENALTY_PER_BAY_HOUR * Math.min(earningBays, overloaded) * hours;
        }
        // Downtime counts even when no bays earn.
        delta -= DOWNTIME_PENALTY_PER_BAY_HOUR * Math.max(0, downBays) * hours;
        // A zero delta skips adjust, so the store is not dirtied and no class check runs.
        if (delta != 0) {
            adjust(server, delta);
        }
    }

    /** The integer-bay form of {@link #recordService(MinecraftServer, double, boolean, int, double, double)} — no overloaded bays. */
    public void recordService(MinecraftServer server, int earningBays, boolean throttled,
                              int certificationLevel, int downBays) {
        recordService(server, earningBays, throttled, certificationLevel, downBays, 0);
    }

    /** Lowers reputation by the absolute value of {@code points}. */
    public void penalize(MinecraftServer server, double points) {
        adjust(server, -Math.abs(points));
    }

    /**
     * Nudges reputation by a signed delta. A zero or NaN delta is a no-op.
     */
    public void change(MinecraftServer server, double delta) {
        if (delta == 0 || Double.isNaN(delta)) return;
        adjust(server, delta);
    }

    public void recordCrash(MinecraftServer server) {
        adjust(server, -CRASH_PENALTY);
    }

    private void adjust(MinecraftServer server, double delta) {
        // Clamped to 0..MAX_POINTS. The store is dirtied even when clamping leaves the score
        // unchanged.
        points = Math.max(0, Math.min(MAX_POINTS, points + delta));
        store.setDirty();

        CustomerClass next = classFor(points, unlocked);
        if (next == unlocked) return;

        // This ordinal comparison and the scan in classFor both need CustomerClass declared in
        // ascending threshold order.
        boolean gained = next.ordinal() > unlocked.ordinal();
        unlocked = next;
        if (gained) {
            // award every class above the first up to the new one, so a
            // double crossing awards both
            for (CustomerClass cls : CustomerClass.values()) {
                // Ordinal 0 earns nothing. Classes already held are awarded again on every rise.
                if (cls.ordinal() >= 1 && cls.ordinal() <= next.ordinal()) {
                    ModAdvancements.awardTo(server, owner,
                            "operations/customers_" + cls.name().toLowerCase(Locale.ROOT));
                }
            }
        }
        // The percentage is the new class's income bonus, so a multiplier of 1.25 shows as 25. On
        // a loss it names the class dropped to.
        Component text = gained
                ? Component.translatable("news.hosting.reputation_up",
                Component.translatable(next.translationKey()),
                Math.round((next.incomeMultiplier - 1) * 100))
                : Component.translatable("news.hosting.reputation_down",
                Component.translatable(next.translationKey()),
                Math.round((next.incomeMultiplier - 1) * 100));
        OwnerMessages.toOwner(server, owner,
                Component.translatable("news.prefix").append(text));
    }

    /**
     * The class for {@code points}: the highest whose threshold is met, except
     * that a higher current class is kept until the score falls more than
     * {@link #DROP_MARGIN} below its threshold.
     */
    static CustomerClass classFor(double points, CustomerClass current) {
        CustomerClass best = CustomerClass.HOBBYISTS;
        for (CustomerClass cls : CustomerClass.values()) {
            // The last match wins, so the highest met threshold is chosen.
            if (points >= cls.threshold) {
                best = cls;
            }
        }
        // retain a higher class through a small dip just below its threshold
        if (best.ordinal() < current.ordinal() && points >= current.threshold - DROP_MARGIN) {
            return current;
        }
        return best;
    }

    /**
     * The reputation store — world data, per owner, kept in the overworld's
     * storage.
     */
    static final class Store extends SavedData {

        private static final String ID = "datacenter_hosting_reputations";
        private static final String LEGACY_ID = "datacenter_hosting_reputation";

        final Map<UUID, HostingReputation> byOwner = new HashMap<>();

        static Store get(ServerLevel level) {
            // world data lives once, in the overworld's storage
            DimensionDataStorage storage = level.getServer().overworld().getDataStorage();
            Store store = storage.get(
                    new SavedData.Factory<>(Store::new, Store::load), ID);
            // Migration runs only when no store has been saved yet. A migrated score dirties the
            // store, so it is written and the legacy data is not read again.
            if (store == null) {
                store = storage.computeIfAbsent(
                        new SavedData.Factory<>(Store::new, Store::load), ID);
                store.migrateLegacy(level);
            }
            return store;
        }

        /** Moves a positive world-wide legacy score to the world's legacy
         *  owner (or nobody, if there is none). */
        private void migrateLegacy(ServerLevel level) {
            Legacy legacy = level.getServer().overworld().getDataStorage().get(
                    new SavedData.Factory<>(Legacy::new, Legacy::load), LEGACY_ID);
            if (legacy == null || legacy.points <= 0) return;
            UUID first = WalletStore.get(level).legacyOwner();
            // The reputation is keyed by WalletOwners.keyFor of the legacy owner, not by the raw
            // UUID.
            UUID key = first == null ? NOBODY : WalletOwners.keyFor(level, first);
            HostingReputation rep = new HostingReputation(this, NOBODY.equals(key) ? null : key);
            // Score and class carry over as stored, without clamping or reclassifying.
            rep.points = legacy.points;
            rep.unlocked = legacy.unlocked;
            byOwner.put(key, rep);
            setDirty();
            DataCenterMod.LOGGER.info(
                    "Hosting reputation ({} points) moved from the world to owner {}.",
                    Math.round(legacy.points), key);
        }

        private static Store load(CompoundTag tag, HolderLookup.Provider registries) {
            Store store = new Store();
            for (Tag t : tag.getList("owners", Tag.TAG_COMPOUND)) {
                CompoundTag e = (CompoundTag) t;
                UUID key = e.getUUID("owner");
                // Uses the same null-owner rule as get, so a saved NOBODY entry loads back into
                // the shared bucket.
                HostingReputation rep = new HostingReputation(store, NOBODY.equals(key) ? null : key);
                rep.points = e.getDouble("points");
                // Classes are saved by ordinal, so reordering CustomerClass remaps saved unlocks.
                rep.unlocked = CustomerClass.ofOrdinal(e.getInt("class"));
                store.byOwner.put(key, rep);
            }
            return store;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            byOwner.forEach((key, rep) -> {
                CompoundTag e = new CompoundTag();
                e.putUUID("owner", key);
                e.putDouble("points", rep.points);
                e.putInt("class", rep.unlocked.ordinal());
                list.add(e);
            });
            tag.put("owners", list);
            return tag;
        }
    }

    /** The retired world-wide store's shape, read once to migrate. */
    private static final class Legacy extends SavedData {
        double points;
        CustomerClass unlocked = CustomerClass.HOBBYISTS;

        private static Legacy load(CompoundTag tag, HolderLookup.Provider registries) {
            Legacy legacy = new Legacy();
            legacy.points = tag.getDouble("points");
            legacy.unlocked = CustomerClass.ofOrdinal(tag.getInt("class"));
            return legacy;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putDouble("points", points);
            tag.putInt("class", unlocked.ordinal());
            return tag;
        }
    }
}
