package com.example.datacenter.hosting;

import com.example.datacenter.mining.MiningEra;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * The live roster of the hosting market: which rack offers how many places of which product for
 * which owner. Racks report every tick; at the end of the server tick the totals go to the
 * {@link HostingCustomers} book, which turns free places into orders. The roster lives as long as
 * the server; racks in unloaded chunks keep their rows.
 */
public final class HostingMarket {

    private static final Map<HostingCustomers.Key, Map<String, Double>> ROSTER = new HashMap<>();
    private static final Set<HostingCustomers.Key> TOUCHED = new HashSet<>();

    private HostingMarket() {
    }

    /** The roster key of the rack at {@code pos}: dimension and position. */
    public static String machineKey(ServerLevel level, BlockPos pos) {
        return level.dimension().location() + "@" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    /** The rack {@code machineKey} offers {@code places} of {@code product} for {@code owner}. */
    public static synchronized void report(ServerLevel level, @Nullable UUID owner, HostingProduct product,
                                           String machineKey, double places) {
        if (product == null || machineKey == null) return;
        HostingCustomers.Key key = HostingCustomers.Key.of(owner, product);
        ROSTER.computeIfAbsent(key, k -> new HashMap<>()).put(machineKey, Math.max(0.0, places));
        TOUCHED.add(key);
    }

    /** Drops the rack's row, after it was removed or changed product or owner. */
    public static synchronized void forget(ServerLevel level, @Nullable UUID owner, HostingProduct product,
                                           String machineKey) {
        if (product == null) return;
        HostingCustomers.Key key = HostingCustomers.Key.of(owner, product);
        Map<String, Double> rows = ROSTER.get(key);
        if (rows == null) return;
        rows.remove(machineKey);
        if (rows.isEmpty()) ROSTER.remove(key);
    }

    /** Marks the owner's market for the product as served this tick. */
    public static synchronized void touch(@Nullable UUID owner, HostingProduct product) {
        if (product != null) TOUCHED.add(HostingCustomers.Key.of(owner, product));
    }

    /**
     * The share of a rack's places that is filled: the owner's customers spread evenly over all
     * places they offer. {@code capacity} is this rack's places, which count even before the
     * book has seen them.
     */
    public static double takeRate(double stock, double eligiblePlaces, double capacity) {
        double places = Math.max(eligiblePlaces, capacity);
        if (places <= 0 || stock <= 0) return 0.0;
        return Math.min(1.0, stock / places);
    }

    /** Closes the market tick: the offered places go to the customer books. */
    public static synchronized void endTick(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        if (overworld == null) return;
        Map<HostingCustomers.Key, Double> places = new HashMap<>();
        ROSTER.forEach((key, rows) -> {
            double total = 0;
            for (double v : rows.values()) total += v;
            places.put(key, total);
        });
        for (HostingCustomers.Key key : TOUCHED) places.putIfAbsent(key, 0.0);
        TOUCHED.clear();
        HostingCustomers.get(overworld).advance(places, MiningEra.fictionalHoursPerTick(),
                MiningEra.currentDate(overworld));
    }

    /** Forgets the whole roster (server stopped). */
    public static synchronized void clear() {
        ROSTER.clear();
        TOUCHED.clear();
    }
}
