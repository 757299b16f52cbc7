package com.example.datacenter.endgame;

import com.example.datacenter.Config;
import com.example.datacenter.api.DataCenterApi;
import com.example.datacenter.wallet.MachineOwner;
import com.example.datacenter.wallet.OwnerMessages;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Every machine's compute, per owner, each server tick. At the end of the tick the owner totals
 * become last tick's figures (for the leaderboard), and each owner is held against the Hall of
 * Fame: the world's fastest supercomputer of each TOP500 list that set a new record, scaled by
 * {@code mining.milestoneScale}. Reaching a rung is announced once and kept with the world.
 */
public final class ComputeCensus {

    private static final Map<UUID, double[]> THIS_TICK = new HashMap<>();
    private static Map<UUID, double[]> lastTick = Map.of();

    /** A record holder: the list date and its measured FLOPS. */
    private record Rung(LocalDate date, double flops) {}

    /** The record-setting number ones of the TOP500, in ascending order. */
    private static final List<Rung> HALL_OF_FAME = List.of(
            new Rung(LocalDate.of(1997, 6, 1), 1.068e12),
            new Rung(LocalDate.of(1999, 6, 1), 2.121e12),
            new Rung(LocalDate.of(2000, 11, 1), 4.938e12),
            new Rung(LocalDate.of(2001, 6, 1), 7.226e12),
            new Rung(LocalDate.of(2002, 6, 1), 35.86e12),
            new Rung(LocalDate.of(2004, 11, 1), 70.72e12),
            new Rung(LocalDate.of(2005, 6, 1), 136.8e12),
            new Rung(LocalDate.of(2005, 11, 1), 280.6e12),
            new Rung(LocalDate.of(2007, 11, 1), 478.2e12),
            new Rung(LocalDate.of(2008, 6, 1), 1.026e15),
            new Rung(LocalDate.of(2008, 11, 1), 1.105e15),
            new Rung(LocalDate.of(2009, 11, 1), 1.759e15),
            new Rung(LocalDate.of(2010, 11, 1), 2.566e15),
            new Rung(LocalDate.of(2011, 6, 1), 8.162e15),
            new Rung(LocalDate.of(2011, 11, 1), 10.51e15),
            new Rung(LocalDate.of(2012, 6, 1), 16.32e15),
            new Rung(LocalDate.of(2012, 11, 1), 17.59e15),
            new Rung(LocalDate.of(2013, 6, 1), 33.86e15),
            new Rung(LocalDate.of(2016, 6, 1), 93.01e15),
            new Rung(LocalDate.of(2018, 6, 1), 122.3e15),
            new Rung(LocalDate.of(2018, 11, 1), 143.5e15),
            new Rung(LocalDate.of(2019, 6, 1), 148.6e15),
            new Rung(LocalDate.of(2020, 6, 1), 415.5e15),
            new Rung(LocalDate.of(2020, 11, 1), 442.0e15),
            new Rung(LocalDate.of(2022, 6, 1), 1.102e18),
            new Rung(LocalDate.of(2023, 6, 1), 1.194e18),
            new Rung(LocalDate.of(2024, 6, 1), 1.206e18),
            new Rung(LocalDate.of(2024, 11, 1), 1.742e18));

    private ComputeCensus() {
    }

    /** A machine's compute this tick, and the datacenter-grade part of it; zero is ignored. */
    public static synchronized void report(Level level, MachineOwner owner, double compute, double datacenterCompute) {
        if (compute <= 0 || owner == null || !(level instanceof ServerLevel serverLevel)) return;
        UUID key = owner.key(serverLevel);
        if (key == null) return;
        double[] sums = THIS_TICK.computeIfAbsent(key, k -> new double[2]);
        sums[0] += compute;
        sums[1] += Math.max(0.0, datacenterCompute);
    }

    /** Closes the tick: publishes the owner totals and checks the Hall of Fame. */
    public static synchronized void endTick(MinecraftServer server) {
        lastTick = THIS_TICK.isEmpty() ? Map.of() : new HashMap<>(THIS_TICK);
        THIS_TICK.clear();
        if (lastTick.isEmpty() || server.overworld() == null) return;
        Records records = Records.get(server.overworld());
        double scale = Config.MILESTONE_SCALE.get();
        for (Map.Entry<UUID, double[]> e : lastTick.entrySet()) {
            records.observe(server, e.getKey(), e.getValue()[0], scale);
        }
    }

    /** The owner's compute per tick during the last completed tick. */
    public static synchronized double lastCompute(UUID owner) {
        double[] sums = lastTick.get(owner);
        return sums == null ? 0.0 : sums[0];
    }

    /** The datacenter-grade part of {@link #lastCompute}. */
    public static synchronized double lastDatacenterCompute(UUID owner) {
        double[] sums = lastTick.get(owner);
        return sums == null ? 0.0 : sums[1];
    }

    /** Every owner's compute per tick during the last completed tick. */
    public static synchronized Map<UUID, Double> lastComputeByOwner() {
        Map<UUID, Double> out = new HashMap<>();
        lastTick.forEach((owner, sums) -> out.put(owner, sums[0]));
        return Collections.unmodifiableMap(out);
    }

    /** Best compute and reached rungs per owner, saved with the world. */
    private static final class Records extends SavedData {
        private static final String NAME = "datacenter_compute_records";
        private final Map<UUID, Double> best = new HashMap<>();
        private final Map<UUID, Integer> reached = new HashMap<>();

        static Records get(ServerLevel overworld) {
            return overworld.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(Records::new, Records::load, null), NAME);
        }

        void observe(MinecraftServer server, UUID owner, double compute, double scale) {
            if (compute > best.getOrDefault(owner, 0.0)) {
                best.put(owner, compute);
                setDirty();
            }
            double flops = DataCenterApi.toFlops(compute);
            int start = reached.getOrDefault(owner, 0);
            int next = start;
            while (next < HALL_OF_FAME.size() && flops >= HALL_OF_FAME.get(next).flops() * scale) next++;
            if (next == start) return;
            reached.put(owner, next);
            setDirty();
            Rung top = HALL_OF_FAME.get(next - 1);
            OwnerMessages.toOwner(server, owner, Component.translatable("records.datacenter.supercomputer_reached",
                    top.date().toString()).withStyle(ChatFormatting.GOLD));
        }

        private static Records load(CompoundTag tag, HolderLookup.Provider registries) {
            Records records = new Records();
            for (Tag t : tag.getList("owners", Tag.TAG_COMPOUND)) {
                CompoundTag e = (CompoundTag) t;
                UUID owner = e.getUUID("owner");
                records.best.put(owner, e.getDouble("best"));
                records.reached.put(owner, e.getInt("reached"));
            }
            return records;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (Map.Entry<UUID, Double> e : best.entrySet()) {
                CompoundTag entry = new CompoundTag();
                entry.putUUID("owner", e.getKey());
                entry.putDouble("best", e.getValue());
                entry.putInt("reached", reached.getOrDefault(e.getKey(), 0));
                list.add(entry);
            }
            tag.put("owners", list);
            return tag;
        }
    }
}
