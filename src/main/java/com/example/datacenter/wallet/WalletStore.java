package com.example.datacenter.wallet;

import com.example.datacenter.migration.WorldMigration;
import com.example.datacenter.trading.CoinMarket;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Every wallet of the world, by wallet key ({@link WalletOwners#keyFor}). Kept once, in the
 * overworld's storage, so all dimensions share it.
 *
 * <p>Worlds from before 2.0 also have a legacy owner: the first player to use their wallet there.
 * Machines placed before owners were recorded pay and bill that player, and the old world-wide
 * wallet ({@code datacenter_wallet}) is handed to them.
 */
public final class WalletStore extends SavedData {

    private static final String ID = "datacenter_wallets";
    /** The pre-2.0 single wallet of the whole world. */
    private static final String LEGACY_ID = "datacenter_wallet";

    private final Map<UUID, Wallet> wallets = new LinkedHashMap<>();
    @Nullable
    private UUID first;
    /** The old world wallet, kept until the legacy owner is known. */
    @Nullable
    private CompoundTag unclaimed;
    /** The server the wallets are bound to; set on every {@link #get}. */
    @Nullable
    private MinecraftServer server;

    private static SavedData.Factory<WalletStore> factory() {
        return new SavedData.Factory<>(WalletStore::new, WalletStore::load);
    }

    /** The world's store; any dimension gives the same one. */
    public static WalletStore get(ServerLevel level) {
        MinecraftServer server = level.getServer();
        DimensionDataStorage storage = server.overworld().getDataStorage();
        WalletStore store = storage.get(factory(), ID);
        if (store == null) {
            store = storage.computeIfAbsent(factory(), ID);
            Legacy old = storage.get(new SavedData.Factory<>(Legacy::new, Legacy::load), LEGACY_ID);
            if (old != null && !old.tag.isEmpty()) {
                store.unclaimed = old.tag;
                store.setDirty();
            }
        }
        store.attach(server);
        return store;
    }

    /** The wallet of a player, under their wallet key. Off a server a throwaway empty wallet. */
    public static Wallet walletOf(Player player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return new Wallet();
        }
        WalletStore store = get(level);
        store.claimLegacy(level, player.getUUID());
        return store.wallet(WalletOwners.keyFor(level, player.getUUID()));
    }

    /** The wallet filed under {@code key}, created empty on first use. */
    public Wallet wallet(UUID key) {
        Objects.requireNonNull(key, "wallet key");
        Wallet wallet = wallets.get(key);
        if (wallet == null) {
            wallet = new Wallet();
            wallet.bind(this::setDirty);
            // A new wallet holds no USD, so binding moves nothing into a ledger.
            if (server != null) wallet.bindOwner(server, key);
            wallets.put(key, wallet);
        }
        return wallet;
    }

    /** The pre-2.0 world owner, or null (always null in worlds made with 2.0 or later). */
    @Nullable
    public UUID legacyOwner() {
        return first;
    }

    /**
     * Moves everything in the wallet under {@code from} into the one under {@code into}, leaving
     * {@code from} empty. Returns whether anything moved.
     */
    public boolean merge(UUID from, UUID into) {
        Wallet source = wallets.get(from);
        if (source == null || from.equals(into) || source.isEmpty()) return false;
        Wallet target = wallet(into);
        for (CoinMarket coin : CoinMarket.values()) {
            long units = source.units(coin);
            if (units != 0) {
                source.add(coin, -units);
                target.add(coin, units);
            }
        }
        // Taken before it is given, so a ledger that refuses leaves the money where it was.
        long cents = source.getUsdCents();
        if (cents > 0 && source.trySpendUsdCents(cents)) {
            target.addUsdCents(cents);
        }
        return true;
    }

    private void attach(MinecraftServer server) {
        if (this.server == server) return;
        this.server = server;
        // Loaded wallets are bound only now, after readFrom, so their local USD reaches a ledger.
        wallets.forEach((key, wallet) -> wallet.bindOwner(server, key));
    }

    /** In a world from before 2.0, the first player to use a wallet becomes its legacy owner. */
    private void claimLegacy(ServerLevel level, UUID player) {
        if (first != null || (unclaimed == null && !WorldMigration.of(level.getServer()).isLegacy())) {
            return;
        }
        first = player;
        setDirty();
        if (unclaimed != null) {
            Wallet old = new Wallet();
            old.readFrom(unclaimed);
            unclaimed = null;
            wallet(WalletOwners.keyFor(level, player)).absorb(old);
        }
    }

    private static WalletStore load(CompoundTag tag, HolderLookup.Provider registries) {
        WalletStore store = new WalletStore();
        for (Tag entry : tag.getList("wallets", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) entry;
            Wallet wallet = new Wallet();
            wallet.readFrom(e);
            wallet.bind(store::setDirty);
            store.wallets.put(e.getUUID("owner"), wallet);
        }
        if (tag.hasUUID("first")) store.first = tag.getUUID("first");
        if (tag.contains("unclaimed", Tag.TAG_COMPOUND)) store.unclaimed = tag.getCompound("unclaimed");
        return store;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        wallets.forEach((key, wallet) -> {
            CompoundTag e = wallet.writeTo(new CompoundTag());
            // No coin key is "owner", so the key can share the wallet's tag.
            e.putUUID("owner", key);
            list.add(e);
        });
        tag.put("wallets", list);
        if (first != null) tag.putUUID("first", first);
        if (unclaimed != null) tag.put("unclaimed", unclaimed);
        return tag;
    }

    /** The pre-2.0 world wallet file, read once to hand it over. */
    private static final class Legacy extends SavedData {
        CompoundTag tag = new CompoundTag();

        private static Legacy load(CompoundTag tag, HolderLookup.Provider registries) {
            Legacy legacy = new Legacy();
            legacy.tag = tag.copy();
            return legacy;
        }

        @Override
        public CompoundTag save(CompoundTag out, HolderLookup.Provider registries) {
            return out.merge(tag);
        }
    }
}
