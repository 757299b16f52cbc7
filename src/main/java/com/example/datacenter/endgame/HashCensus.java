package com.example.datacenter.endgame;

import com.example.datacenter.Config;
import com.example.datacenter.mining.ChainSpec;
import com.example.datacenter.mining.HashrateCensus;
import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.mining.NetworkShare;
import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.wallet.OwnerMessages;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
 * Every miner's hashrate, per owner and algorithm, each server tick. At the end of the tick the
 * per-algorithm totals go to {@link HashrateCensus} (the network players compete in), and each
 * owner is held against the Mining Records: the whole real network of the algorithm's chain on
 * its launch day and on each New Year after, scaled by {@code mining.milestoneScale}. Reaching a
 * rung is announced once and kept with the world.
 */
public final class HashCensus {
    private static final int N = MiningAlgorithm.values().length;
    private static final Map<UUID, double[]> BY_OWNER = new HashMap<>();
    private static final double[] TOTAL = new double[N];
    /** Rungs per algorithm, built once from the bundled history. */
    private static final Map<MiningAlgorithm, List<Rung>> LADDER = new HashMap<>();

    private record Rung(LocalDate date, double hashrate) {}

    private HashCensus() {}

    /** A machine's hashrate this tick (H/s; zero is allowed and ignored). */
    public static synchronized void report(Level level, BlockPos pos, MiningAlgorithm algorithm, long hashrate) {
        if (hashrate <= 0 || !(level instanceof ServerLevel serverLevel)) return;
        TOTAL[algorithm.ordinal()] += hashrate;
        UUID owner = OwnerMessages.ownerOf(serverLevel, pos);
        if (owner == null) return;
        BY_OWNER.computeIfAbsent(owner, k -> new double[N])[algorithm.ordinal()] += hashrate;
    }

    /** Closes the tick: publishes the totals and checks the records. */
    public static synchronized void endTick(MinecraftServer server) {
        for (MiningAlgorithm algorithm : MiningAlgorithm.values()) {
            // The rig reports Chia's plotted space to HashrateCensus itself.
            if (algorithm != MiningAlgorithm.CHIA) HashrateCensus.report(algorithm, (long) TOTAL[algorithm.ordinal()]);
        }
        java.util.Arrays.fill(TOTAL, 0.0);
        if (BY_OWNER.isEmpty()) return;
        if (server.overworld() != null) {
            Records records = Records.get(server.overworld());
            double scale = Config.MILESTONE_SCALE.get();
            for (Map.Entry<UUID, double[]> entry : BY_OWNER.entrySet()) {
                for (MiningAlgorithm algorithm : MiningAlgorithm.values()) {
                    double rate = entry.getValue()[algorithm.ordinal()];
                    if (rate > 0) records.observe(server, entry.getKey(), algorithm, rate, scale);
                }
            }
        }
        BY_OWNER.clear();
    }

    /** The rungs for {@code algorithm}: the real network at launch and on every 1 January after. */
    private static List<Rung> ladder(MiningAlgorithm algorithm) {
        return LADDER.computeIfAbsent(algorithm, a -> {
            List<Rung> rungs = new ArrayList<>();
            CoinMarket coin = ChainSpec.defaultChain(a);
            LocalDate launch = ChainSpec.of(coin).launch();
            double last = 0;
            for (LocalDate d = launch; ; d = LocalDate.of(d.getYear() + 1, 1, 1)) {
                OptionalDouble network = NetworkShare.historicalOn(coin, d);
                if (network.isEmpty() || network.getAsDouble() <= 0) break;
                // Only rungs that ask for more than the one below.
                if (network.getAsDouble() > last) {
                    rungs.add(new Rung(d, network.getAsDouble()));
                    last = network.getAsDouble();
                }
            }
            return rungs;
        });
    }

    /** Best rates and reached rungs per owner, saved with the world. */
    private static final class Records extends SavedData {
        private static final String NAME = "datacenter_hash_records";
        private final Map<UUID, long[]> best = new HashMap<>();
        private final Map<UUID, int[]> reached = new HashMap<>();

        static Records get(ServerLevel overworld) {
            return overworld.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(Records::new, Records::load, null), NAME);
        }

        void observe(MinecraftServer server, UUID owner, MiningAlgorithm algorithm, double rate, double scale) {
            int a = algorithm.ordinal();
            long[] bests = best.computeIfAbsent(owner, k -> new long[N]);
            if (rate > bests[a]) {
                bests[a] = (long) rate;
                setDirty();
            }
            int[] rungsReached = reached.computeIfAbsent(owner, k -> new int[N]);
            List<Rung> rungs = ladder(algorithm);
            int next = rungsReached[a];
            while (next < rungs.size() && rate >= rungs.get(next).hashrate() * scale) next++;
            if (next == rungsReached[a]) return;
            rungsReached[a] = next;
            setDirty();
            Rung top = rungs.get(next - 1);
            CoinMarket coin = ChainSpec.defaultChain(algorithm);
            OwnerMessages.toOwner(server, owner, Component.translatable("records.datacenter.network_reached",
                    ChainSpec.of(coin).name(), top.date().toString()).withStyle(ChatFormatting.GOLD));
        }

        private static Records load(CompoundTag tag, HolderLookup.Provider registries) {
            Records records = new Records();
            for (Tag t : tag.getList("owners", Tag.TAG_COMPOUND)) {
                CompoundTag e = (CompoundTag) t;
                UUID owner = e.getUUID("owner");
                long[] bests = new long[N];
                int[] rungs = new int[N];
                CompoundTag b = e.getCompound("best");
                CompoundTag r = e.getCompound("reached");
                for (MiningAlgorithm algorithm : MiningAlgorithm.values()) {
                    bests[algorithm.ordinal()] = b.getLong(algorithm.name());
                    rungs[algorithm.ordinal()] = r.getInt(algorithm.name());
                }
                records.best.put(owner, bests);
                records.reached.put(owner, rungs);
            }
            return records;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (Map.Entry<UUID, long[]> entry : best.entrySet()) {
                CompoundTag e = new CompoundTag();
                e.putUUID("owner", entry.getKey());
                CompoundTag b = new CompoundTag();
                CompoundTag r = new CompoundTag();
                int[] rungs = reached.getOrDefault(entry.getKey(), new int[N]);
                for (MiningAlgorithm algorithm : MiningAlgorithm.values()) {
                    b.putLong(algorithm.name(), entry.getValue()[algorithm.ordinal()]);
                    r.putInt(algorithm.name(), rungs[algorithm.ordinal()]);
                }
                e.put("best", b);
                e.put("reached", r);
                list.add(e);
            }
            tag.put("owners", list);
            return tag;
        }
    }
}
