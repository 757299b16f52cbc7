package com.example.datacenter.news;

import com.example.datacenter.migration.WorldMigration;
import com.example.datacenter.mining.MiningEra;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Tells the players each story of {@link NewsEvents#all()} when the in-world date passes it. The
 * last date announced is kept with the world, so a story is told once. A new world starts from
 * its first calendar day; a world from before 2.0 without that record starts from today, so the
 * whole history is not replayed.
 */
public final class NewsBroadcaster {

    /** After a long time with nobody online, only this many of the latest stories are told. */
    private static final int MAX_CATCH_UP = 5;

    private NewsBroadcaster() {}

    public static void tick(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        if (overworld == null) return;
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        // Nobody to tell: the date stays where it was, and the stories wait.
        if (players.isEmpty()) return;
        LocalDate today = MiningEra.currentDate(overworld);
        Store store = Store.get(overworld);
        LocalDate last = store.lastDay;
        if (last == null) {
            last = WorldMigration.of(server).isLegacy() ? today : MiningEra.startDate(overworld);
        }
        if (!today.isAfter(last)) {
            if (store.lastDay == null) store.announced(last);
            return;
        }
        List<NewsEvent> due = new ArrayList<>();
        for (NewsEvent event : NewsEvents.all()) {
            if (event.date().isAfter(last) && !event.date().isAfter(today)) due.add(event);
        }
        int from = Math.max(0, due.size() - MAX_CATCH_UP);
        for (NewsEvent event : due.subList(from, due.size())) {
            Component line = Component.translatable("news.prefix").append(event.message());
            for (ServerPlayer player : players) player.sendSystemMessage(line);
        }
        store.announced(today);
    }

    /** The last in-world day whose news has been told. */
    private static final class Store extends SavedData {
        private static final String ID = "datacenter_news";

        @Nullable
        LocalDate lastDay;

        static Store get(ServerLevel overworld) {
            return overworld.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(Store::new, Store::load), ID);
        }

        void announced(LocalDate day) {
            lastDay = day;
            setDirty();
        }

        private static Store load(CompoundTag tag, HolderLookup.Provider registries) {
            Store store = new Store();
            if (tag.contains("lastDay")) store.lastDay = LocalDate.ofEpochDay(tag.getLong("lastDay"));
            return store;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            if (lastDay != null) tag.putLong("lastDay", lastDay.toEpochDay());
            return tag;
        }
    }
}
