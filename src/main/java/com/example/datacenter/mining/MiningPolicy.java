package com.example.datacenter.mining;

import com.example.datacenter.mining.dashboard.MiningStats;
import com.example.datacenter.registry.ModAdvancements;
import com.example.datacenter.wallet.OwnerMessages;
import com.example.datacenter.wallet.WalletOwners;
import com.example.datacenter.wallet.WalletStore;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * The per-owner mining policy: the solo choice and the counters behind it. Unowned machines
 * share the {@link #NOBODY} policy. A legacy world-wide policy file is migrated on first read.
 */
public final class MiningPolicy {
    /** Pools did not exist before this date; before it, mining is always solo. */
    public static final LocalDate POOLS_SINCE = LocalDate.of(2010, 11, 27);

    /** A solo block is announced when blocks are expected at least this many fictional hours apart. */
    private static final double ANNOUNCE_IF_EXPECTED_HOURS_OVER = 14.4;
    private static final UUID NOBODY = new UUID(0L, 0L);

    private final Store store;
    /** Solo is a policy choice, and before {@link #POOLS_SINCE} it is the only one. */
    private boolean solo;
    /** Blocks this policy's machines found while solo. */
    private long soloBlocksFound;
    /** BTC value of those blocks. */
    private double soloBtcFound;

    private MiningPolicy(Store store) {
        this.store = store;
    }

    /** The policy of {@code owner}, or the shared {@link #NOBODY} policy when there is none. */
    public static MiningPolicy get(ServerLevel level, @Nullable UUID owner) {
        Store store = Store.get(level);
        // A policy created on first lookup does not mark the store dirty. It is saved only when
        // something else dirties the store.
        return store.byOwner.computeIfAbsent(owner == null ? NOBODY : owner, key -> new MiningPolicy(store));
    }

    /** The policy of the machine's owner. */
    public static MiningPolicy forMachine(ServerLevel level, BlockPos pos) {
        return get(level, OwnerMessages.ownerOf(level, pos));
    }

    /** The policy of the player, resolved through the same owner key the wallet uses. */
    public static MiningPolicy forPlayer(ServerLevel level, UUID player) {
        return get(level, WalletOwners.keyFor(level, player));
    }

    /** Whether pooled mining existed on {@code date}. */
    public static boolean poolsExistOn(LocalDate date) {
        return !date.isBefore(POOLS_SINCE);
    }

    /** Solo by choice, or by necessity before pools existed. */
    public boolean isSolo(LocalDate date) {
        // The stored flag is ignored before POOLS_SINCE, so it keeps whatever value it had.
        return solo || !poolsExistOn(date);
    }

    /** 0 = pooling, 1 = solo by choice, 2 = solo by necessity (pools did not exist yet). */
    public int modeCode(LocalDate date) {
        if (!poolsExistOn(date)) {
            return 2;
        }
        return solo ? 1 : 0;
    }

    /** Flip the choice, but only where pools actually exist. */
    public void toggle(LocalDate date) {
        // Before pools exist, the toggle does nothing, so the saved choice cannot change in that
        // period.
        if (!poolsExistOn(date)) return;
        solo = !solo;
        store.setDirty();
    }

    /** Blocks this owner's machines found while solo. */
    public long getSoloBlocksFound() {
        return soloBlocksFound;
    }

    /** BTC value of those blocks. */
    public double getSoloBtcFound() {
        return soloBtcFound;
    }

    /**
     * Books a solo block: updates the counters, awards the advancement, records the stats and,
     * when blocks are rare enough, tells the machine's owner.
     */
    public void recordBlock(ServerLevel level, double blockValueBtc, int blocks, double expectedBlocksPerTick, Component machineName, BlockPos pos) {
        // A count of 0 or less still books one block. The BTC value is added as given and is not
        // scaled by the count.
        soloBlocksFound += Math.max(1, blocks);
        soloBtcFound += blockValueBtc;
        store.setDirty();
        ModAdvancements.awardAt(level, pos, "mining/solo_block");
        MiningStats.recordSoloBlock(
                level, OwnerMessages.ownerOf(level, pos), Math.max(1, blocks), blockValueBtc);
        // Only announce when the expected gap between blocks is long enough for each to be news.
        double expectedPerHour = expectedBlocksPerTick / MiningEra.fictionalHoursPerTick();
        // At the default 0.012 h/tick, an expected rate of 0.0001 blocks/tick means a gap of about
        // 120 h, which is announced. A rate of 0.001 means about 12 h, which is not. A rate of
        // zero or less is never announced. 14.4 h is 1200 ticks at that pace.
        if (expectedPerHour > 0.0 && 1.0 / expectedPerHour >= ANNOUNCE_IF_EXPECTED_HOURS_OVER) {
            OwnerMessages.aboutMachine(level, pos, Component.translatable("mining.solo_block",
                    String.format(Locale.ROOT, "%.4f", blockValueBtc), soloBlocksFound, machineName,
                    pos.getX(), pos.getY(), pos.getZ()).withStyle(ChatFormatting.GOLD));
        }
    }

    private CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("solo", solo);
        tag.putLong("soloBlocksFound", soloBlocksFound);
        tag.putDouble("soloBtcFound", soloBtcFound);
        return tag;
    }

    private void read(CompoundTag tag) {
        // Absent keys read as false or 0, so an empty tag gives a pooling policy with no counters.
        solo = tag.getBoolean("solo");
        soloBlocksFound = tag.getLong("soloBlocksFound");
        soloBtcFound = tag.getDouble("soloBtcFound");
    }

    private static final class Store extends SavedData {
        private static final String ID = "datacenter_mining_policies";
        private static final String LEGACY_ID = "datacenter_mining_policy";
        /** Policies by owner key; {@link #NOBODY} for unowned machines. */
        final Map<UUID, MiningPolicy> byOwner = new HashMap<>();

        /**
         * Loads the per-owner store. When it does not exist yet, it is created and a legacy
         * world-wide policy, if present, is moved to the wallet's legacy owner (or
         * {@link #NOBODY} when there is none).
         */
        static Store get(ServerLevel level) {
            // Always the overworld's storage, so every dimension shares one set of policies.
            DimensionDataStorage storage = level.getServer().overworld().getDataStorage();
            Store store = storage.get(new SavedData.Factory<>(Store::new, Store::load), ID);
            // Migration runs only when no per-owner store has been saved yet. The legacy data is
            // read but not removed here.
            if (store == null) {
                store = storage.computeIfAbsent(new SavedData.Factory<>(Store::new, Store::load), ID);
                Legacy old = storage.get(new SavedData.Factory<>(Legacy::new, Legacy::load), LEGACY_ID);
                if (old != null) {
                    UUID first = WalletStore.get(level).legacyOwner();
                    // The legacy policy goes under the owner key the wallet uses, so forPlayer
                    // finds it later.
                    UUID key = first == null ? NOBODY : WalletOwners.keyFor(level, first);
                    MiningPolicy policy = new MiningPolicy(store);
                    policy.read(old.tag);
                    store.byOwner.put(key, policy);
                    store.setDirty();
                }
            }
            return store;
        }

        private static Store load(CompoundTag tag, HolderLookup.Provider registries) {
            Store store = new Store();
            // 10 is the compound tag type, so each entry returned can be cast to CompoundTag.
            for (Tag entry : tag.getList("owners", Tag.TAG_COMPOUND)) {
                CompoundTag e = (CompoundTag) entry;
                MiningPolicy policy = new MiningPolicy(store);
                policy.read(e);
                // If two entries name the same owner, the later one replaces the earlier.
                store.byOwner.put(e.getUUID("owner"), policy);
            }
            return store;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            byOwner.forEach((owner, policy) -> {
                CompoundTag e = policy.write();
                // The owner UUID shares the tag with the policy fields, so no policy field may use
                // the key "owner".
                e.putUUID("owner", owner);
                list.add(e);
            });
            tag.put("owners", list);
            return tag;
        }
    }

    /** Carrier for the legacy policy tag stored under {@link Store#LEGACY_ID}. */
    private static final class Legacy extends SavedData {
        CompoundTag tag = new CompoundTag();

        private static Legacy load(CompoundTag tag, HolderLookup.Provider registries) {
            Legacy legacy = new Legacy();
            legacy.tag = tag.copy();
            return legacy;
        }

        @Override
        public CompoundTag save(CompoundTag out, HolderLookup.Provider registries) {
            // Puts the legacy keys back into the output tag, so they round-trip unchanged.
            return out.merge(tag);
        }
    }
}
