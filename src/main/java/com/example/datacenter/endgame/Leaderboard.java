package com.example.datacenter.endgame;

import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.trading.CoinMarket;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * The standings of the world's owners: compute per tick (last tick, from {@link ComputeCensus})
 * and the value of what they mine in USD per fictional day, valued at the day's coin price and
 * smoothed over about a minute of play. Rebuilt at the end of every server tick; ranked by compute,
 * then by USD per day. Static, and reset when another server starts ticking it.
 */
public final class Leaderboard {

    /** One owner's standing. */
    public record Entry(UUID owner, double computePerTick, double usdPerDay) {}

    /** Smoothing of the mined value: the weight of one tick in the running average. */
    private static final double SMOOTHING = 1.0 / 1200.0;
    /** An owner whose mining value decayed below this (USD per tick) and has no compute is dropped. */
    private static final double FORGET_BELOW = 1e-9;

    private static final Map<UUID, Double> MINED_THIS_TICK = new HashMap<>();
    /** Running average of mined USD per tick, per owner. */
    private static final Map<UUID, Double> USD_PER_TICK = new HashMap<>();
    private static List<Entry> ranking = List.of();
    @Nullable
    private static MinecraftServer server;

    private Leaderboard() {
    }

    /** Mined units credited to an owner; valued at today's price. Unbound wallets (nulls) are ignored. */
    public static synchronized void mined(@Nullable MinecraftServer server, @Nullable UUID ownerKey,
                                          CoinMarket coin, long units) {
        if (server == null || ownerKey == null || units <= 0 || server.overworld() == null) return;
        LocalDate today = MiningEra.currentDate(server.overworld());
        OptionalDouble price = coin.priceOn(today);
        if (price.isEmpty()) return;
        double usd = units / coin.unitsPerCoin * price.getAsDouble();
        MINED_THIS_TICK.merge(ownerKey, usd, Double::sum);
    }

    /** Closes the tick: folds this tick's mining into the averages and rebuilds the ranking. */
    public static synchronized void endTick(MinecraftServer current) {
        if (server != current) {
            // Another world: nothing of the last one carries over.
            server = current;
            USD_PER_TICK.clear();
            ranking = List.of();
        }
        Set<UUID> owners = new HashSet<>(USD_PER_TICK.keySet());
        owners.addAll(MINED_THIS_TICK.keySet());
        for (UUID owner : owners) {
            double average = USD_PER_TICK.getOrDefault(owner, 0.0);
            double now = MINED_THIS_TICK.getOrDefault(owner, 0.0);
            USD_PER_TICK.put(owner, average + (now - average) * SMOOTHING);
        }
        MINED_THIS_TICK.clear();

        Map<UUID, Double> compute = ComputeCensus.lastComputeByOwner();
        owners.addAll(compute.keySet());
        double ticksPerDay = 24.0 / MiningEra.fictionalHoursPerTick();
        List<Entry> entries = new ArrayList<>();
        for (UUID owner : owners) {
            double perTick = compute.getOrDefault(owner, 0.0);
            double usdPerTick = USD_PER_TICK.getOrDefault(owner, 0.0);
            if (perTick <= 0 && usdPerTick < FORGET_BELOW) {
                USD_PER_TICK.remove(owner);
                continue;
            }
            entries.add(new Entry(owner, perTick, usdPerTick * ticksPerDay));
        }
        entries.sort(Comparator.comparingDouble(Entry::computePerTick).reversed()
                .thenComparing(Comparator.comparingDouble(Entry::usdPerDay).reversed()));
        ranking = List.copyOf(entries);
    }

    /** The standings in ranking order, as of the last closed tick. */
    public static synchronized List<Entry> all() {
        return ranking;
    }
}
