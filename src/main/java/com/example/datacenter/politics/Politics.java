package com.example.datacenter.politics;

import com.example.datacenter.Config;
import com.example.datacenter.mining.MiningEra;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The political climate of the world: six policy areas, each in one of two states. A state
 * changes at random times, about once every two fictional years per area at
 * {@code features.politicsFrequency} 1.0, always to the other state, and the change is announced
 * as news. With {@code features.politics} off or the frequency at 0 nothing changes and every
 * factor reads neutral. The state is world-wide, kept in the overworld's storage.
 */
public final class Politics {

    /** A policy area; its first state is where a new world starts. */
    enum Area {
        /** Renewable subsidy: grid power gets cheaper while it runs. */
        RENEWABLES("none", "subsidy"),
        /** Carbon levy on grid power. */
        CARBON("none", "levy"),
        /** Moratorium on new grid connections: draw limits may not be raised. */
        GRID("open", "moratorium"),
        /** Mining regulation: a levy on what mining earns. */
        MINING("permitted", "regulated"),
        /** Water restrictions. */
        WATER("none", "restricted"),
        /** Local-hosting mandate: data must be hosted locally, which raises hosting income. */
        HOSTING("none", "mandate");

        final String[] states;

        Area(String... states) {
            this.states = states;
        }

        String key() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private static final double SUBSIDY_PRICE = 0.85;
    private static final double LEVY_PRICE = 1.25;
    private static final double REGULATED_MINING = 0.8;
    private static final double MANDATE_HOSTING = 1.15;
    /** Fictional days between changes of one area at frequency 1.0. */
    private static final double DAYS_PER_CHANGE = 2 * 365.0;

    private Politics() {}

    /** Rolls each area for a change this tick. */
    public static void tick(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        if (overworld == null || !enabled()) return;
        double chance = Config.POLITICS_FREQUENCY.get() * MiningEra.fictionalHoursPerTick() / 24.0 / DAYS_PER_CHANGE;
        RandomSource random = overworld.getRandom();
        Store store = null;
        for (Area area : Area.values()) {
            if (random.nextDouble() >= chance) continue;
            if (store == null) store = Store.get(overworld);
            // Two states per area, so a change is always to the other one.
            int next = (store.state(area) + 1) % area.states.length;
            store.set(area, next);
            announce(server, area, next);
        }
    }

    /** Multiplies the grid tariff: below 1 under a renewable subsidy, above 1 under a carbon levy. */
    public static double gridPriceFactor(Level level) {
        Store store = store(level);
        if (store == null) return 1.0;
        double factor = 1.0;
        if (store.state(Area.RENEWABLES) == 1) factor *= SUBSIDY_PRICE;
        if (store.state(Area.CARBON) == 1) factor *= LEVY_PRICE;
        return factor;
    }

    /** Whether a moratorium forbids raising a grid connection's draw. */
    public static boolean connectionsFrozen(Level level) {
        Store store = store(level);
        return store != null && store.state(Area.GRID) == 1;
    }

    /** Multiplies hosting income; above 1 under a local-hosting mandate. */
    public static double hostingFactor(Level level) {
        Store store = store(level);
        return store != null && store.state(Area.HOSTING) == 1 ? MANDATE_HOSTING : 1.0;
    }

    /** Multiplies mining income; below 1 while mining is regulated. */
    public static double miningFactor(Level level) {
        Store store = store(level);
        return store != null && store.state(Area.MINING) == 1 ? REGULATED_MINING : 1.0;
    }

    private static boolean enabled() {
        return Config.POLITICS_ENABLED.get() && Config.POLITICS_FREQUENCY.get() > 0;
    }

    /** The world's state on a server with politics on; null where every factor is neutral. */
    @Nullable
    private static Store store(Level level) {
        if (level == null || level.isClientSide() || level.getServer() == null || !enabled()) return null;
        ServerLevel overworld = level.getServer().overworld();
        return overworld == null ? null : Store.get(overworld);
    }

    private static void announce(MinecraftServer server, Area area, int state) {
        Component line = Component.translatable("news.prefix").append(Component.translatable(
                "news.politics." + area.key() + "." + area.states[state]));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) player.sendSystemMessage(line);
    }

    /** The state index of every area. */
    private static final class Store extends SavedData {
        private static final String ID = "datacenter_politics";

        private final Map<Area, Integer> states = new EnumMap<>(Area.class);

        static Store get(ServerLevel overworld) {
            return overworld.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(Store::new, Store::load), ID);
        }

        int state(Area area) {
            return states.getOrDefault(area, 0);
        }

        void set(Area area, int state) {
            states.put(area, state);
            setDirty();
        }

        private static Store load(CompoundTag tag, HolderLookup.Provider registries) {
            Store store = new Store();
            for (Area area : Area.values()) {
                int state = tag.getInt(area.key());
                // An unknown index reads as the starting state.
                store.states.put(area, state >= 0 && state < area.states.length ? state : 0);
            }
            return store;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            states.forEach((area, state) -> tag.putInt(area.key(), state));
            return tag;
        }
    }
}
