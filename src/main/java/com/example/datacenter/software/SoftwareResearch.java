package com.example.datacenter.software;

import com.example.datacenter.wallet.OwnerMessages;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The operating systems one owner has researched at a Software Lab. Kept per wallet key in the
 * world's saved data, so every machine of the owner offers the same systems.
 */
public final class SoftwareResearch {

    private static final String ID = "datacenter_software_research";

    private final Store store;
    private final Set<String> unlocked;

    private SoftwareResearch(Store store, Set<String> unlocked) {
        this.store = store;
        this.unlocked = unlocked;
    }

    /**
     * The record of the owner of the machine at {@code pos}; null off the server or when the
     * machine has no owner.
     */
    public static SoftwareResearch of(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return null;
        UUID key = OwnerMessages.ownerOf(server, pos);
        if (key == null) return null;
        Store store = Store.get(server);
        return new SoftwareResearch(store, store.owners.computeIfAbsent(key, k -> new LinkedHashSet<>()));
    }

    /**
     * The systems of {@code platform} a machine of this owner may run now: the free ones and the
     * researched ones that are out by {@code today}. A fresh list the caller may change.
     */
    public List<OperatingSystem> available(OperatingSystem.Platform platform, LocalDate today, LocalDate worldStart) {
        List<OperatingSystem> list = new ArrayList<>();
        for (OperatingSystem os : OperatingSystem.values()) {
            if (os.platform() != platform || !os.offered(today, worldStart)) continue;
            if (os.isDefaultOn(today, worldStart) || isUnlocked(os)) list.add(os);
        }
        return list;
    }

    public boolean isUnlocked(OperatingSystem os) {
        return os.isDefault() || unlocked.contains(os.id());
    }

    /** Records a finished research and tells the owner. */
    public void unlock(ServerLevel level, OperatingSystem os, BlockPos pos) {
        if (!unlocked.add(os.id())) return;
        store.setDirty();
        OwnerMessages.aboutMachine(level, pos, Component.translatable(
                "message.datacenter.software.researched", os.displayName()).withStyle(ChatFormatting.GREEN));
    }

    /** All owners' records. */
    private static final class Store extends SavedData {
        private final Map<UUID, Set<String>> owners = new HashMap<>();

        private static SavedData.Factory<Store> factory() {
            return new SavedData.Factory<>(Store::new, Store::load);
        }

        static Store get(ServerLevel level) {
            return level.getServer().overworld().getDataStorage().computeIfAbsent(factory(), ID);
        }

        private static Store load(CompoundTag tag, HolderLookup.Provider registries) {
            Store store = new Store();
            for (Tag entry : tag.getList("owners", Tag.TAG_COMPOUND)) {
                CompoundTag e = (CompoundTag) entry;
                Set<String> ids = new LinkedHashSet<>();
                for (Tag id : e.getList("systems", Tag.TAG_STRING)) ids.add(id.getAsString());
                store.owners.put(e.getUUID("owner"), ids);
            }
            return store;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            owners.forEach((key, ids) -> {
                if (ids.isEmpty()) return;
                CompoundTag e = new CompoundTag();
                e.putUUID("owner", key);
                ListTag systems = new ListTag();
                for (String id : ids) systems.add(StringTag.valueOf(id));
                e.put("systems", systems);
                list.add(e);
            });
            tag.put("owners", list);
            return tag;
        }
    }
}
