package com.example.datacenter.mining.dashboard;

import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.trading.CoinMarket;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Lifetime + recent mining earnings per player, for the mining dashboard.
 *
 * A per-player running total plus a rolling daily series. Every accepted coin
 * credits both at once (so rolling off old days never drops earnings from the
 * total). A second series records solo block finds, kept apart from the
 * mined-coin credits above.
 *
 * <p>Earnings are valued in USD cents at the price of the {@link MiningEra}
 * clock's simulated day on which the coins were credited.
 *
 * Keyed by owner UUID.
 */
public final class MiningStats extends SavedData {

    public static final String ID = "datacenter_mining_stats";
    /** Timeline days kept per player. */
    public static final int KEEP_DAYS = 14;
    /** Solo blocks kept per player (drives the rolling block history). */
    public static final int KEEP_BLOCKS = 20;

    /** Earnings of one calendar day: its accepted-coin value plus native units of every coin paid. */
    public static final class Day {
        public double usdCents;                                  // accepted-coin value in USD cents at the day's price
        public final Map<String, Long> units = new HashMap<>();  // ticker -> native integer units
    }

    /** One solo block find: the day, how many blocks, and the BTC it paid. */
    public record Block(int epochDay, int blocks, double btc) {}

    public static final class Entry {
        public int since = -1;                                   // epoch day of the first credit; -1 = never
        public double totalUsdCents;
        public final Map<String, Long> totalUnits = new HashMap<>();
        public final TreeMap<Integer, Day> days = new TreeMap<>();                 // epochDay -> earnings
        public final List<Block> blocks = new ArrayList<>();     // oldest first
    }

    private final Map<UUID, Entry> owners = new HashMap<>();

    public static MiningStats get(MinecraftServer server) {
        // Stored in the overworld's data storage, so every dimension shares one set of stats.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(MiningStats::new, MiningStats::load), ID);
    }

    /** The owner's record, or null if nothing has been recorded for them. */
    @Nullable
    public Entry entryOf(UUID owner) {
        return owners.get(owner);
    }

    private Entry entry(UUID owner) {
        return owners.computeIfAbsent(owner, u -> new Entry());
    }

    /** Each coin's price, looked up at most once per simulated day. */
    private static final double[] PRICE = new double[CoinMarket.values().length];
    /**
     * Shared by every server in the process and indexed by coin ordinal.
     */
    private static final int[] PRICE_DAY = new int[CoinMarket.values().length];

    static {
        // Fills with a sentinel so the first lookup of each coin always calls the price feed.
        Arrays.fill(PRICE_DAY, Integer.MIN_VALUE);
    }

    private static double priceOn(CoinMarket coin, LocalDate date) {
        int i = coin.ordinal(), day = (int) date.toEpochDay();
        if (PRICE_DAY[i] != day) {
            // Caching -1 as well means a coin with no feed is not queried again for the rest of
            // that day.
            PRICE[i] = coin.priceOn(date).orElse(-1.0); // -1 memoizes "no feed" too
            PRICE_DAY[i] = day;
        }
        return PRICE[i];
    }

    /** Credit accepted shares/blocks worth of a coin to an owner, bucketed to the sim day and valued at that day's price. */
    public static void recordMined(@Nullable MinecraftServer server, @Nullable UUID owner, CoinMarket coin, long units) {
        // Zero or negative credits are ignored and create no entry, so an owner with no credits
        // stays absent from entryOf.
        if (server == null || owner == null || units <= 0 || server.overworld() == null) return;
        // One clock read prices the coins and buckets the day.
        LocalDate date = MiningEra.currentDate(server.overworld());
        double price = priceOn(coin, date);
        // Un-priced coins (no feed) count their weight in
        // units but no money, rather than inventing a figure.
        double cents = price > 0 ? units / coin.unitsPerCoin * price * 100.0 : 0.0;
        MiningStats data = get(server);
        Entry e = data.entry(owner);
        int day = (int) date.toEpochDay();
        // Set only on the owner's first credit and never moved later.
        if (e.since < 0) e.since = day;
        e.totalUsdCents += cents;
        e.totalUnits.merge(coin.ticker, units, Long::sum);
        Day d = e.days.computeIfAbsent(day, k -> new Day());
        d.usdCents += cents;
        d.units.merge(coin.ticker, units, Long::sum);
        while (e.days.size() > KEEP_DAYS) e.days.pollFirstEntry(); // drop the oldest day
        data.setDirty();
    }

    /** Record a solo block find in the owner's block history, dated by the shared clock. */
    public static void recordSoloBlock(ServerLevel level, @Nullable UUID owner, int blocks, double btc) {
        if (owner == null) return;
        MiningStats data = get(level.getServer());
        Entry e = data.entry(owner);
        int day = (int) MiningEra.currentDate(level).toEpochDay();
        if (e.since < 0) e.since = day;
        // A find is always recorded as at least one block.
        e.blocks.add(new Block(day, Math.max(1, blocks), btc));
        while (e.blocks.size() > KEEP_BLOCKS) e.blocks.remove(0);
        data.setDirty();
    }

    private static CompoundTag unitsTag(Map<String, Long> units) {
        CompoundTag tag = new CompoundTag();
        units.forEach(tag::putLong);
        return tag;
    }

    private static void readUnits(CompoundTag tag, Map<String, Long> into) {
        for (String key : tag.getAllKeys()) into.put(key, tag.getLong(key));
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        owners.forEach((owner, e) -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("owner", owner);
            t.putInt("since", e.since);
            t.putDouble("usd", e.totalUsdCents);
            t.put("units", unitsTag(e.totalUnits));
            ListTag days = new ListTag();
            e.days.forEach((day, d) -> {
                CompoundTag dt = new CompoundTag();
                dt.putInt("day", day);
                dt.putDouble("usd", d.usdCents);
                dt.put("units", unitsTag(d.units));
                days.add(dt);
            });
            t.put("days", days);
            ListTag blocks = new ListTag();
            for (Block b : e.blocks) {
                CompoundTag bt = new CompoundTag();
                bt.putInt("day", b.epochDay());
                bt.putInt("n", b.blocks());
                bt.putDouble("btc", b.btc());
                blocks.add(bt);
            }
            t.put("blocks", blocks);
            list.add(t);
        });
        tag.put("owners", list);
        return tag;
    }

    private static MiningStats load(CompoundTag tag, HolderLookup.Provider registries) {
        MiningStats data = new MiningStats();
        for (Tag raw : tag.getList("owners", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) raw;
            // Records without an owner UUID are dropped on load.
            if (!t.hasUUID("owner")) continue;
            Entry e = new Entry();
            // A missing key reads as -1 (never credited), not as epoch day 0.
            e.since = t.contains("since") ? t.getInt("since") : -1;
            e.totalUsdCents = t.getDouble("usd");
            readUnits(t.getCompound("units"), e.totalUnits);
            for (Tag rawDay : t.getList("days", Tag.TAG_COMPOUND)) {
                CompoundTag dt = (CompoundTag) rawDay;
                Day d = new Day();
                d.usdCents = dt.getDouble("usd");
                readUnits(dt.getCompound("units"), d.units);
                // Loading does not trim to KEEP_DAYS. The next credit trims any extra days.
                e.days.put(dt.getInt("day"), d);
            }
            for (Tag rawBlock : t.getList("blocks", Tag.TAG_COMPOUND)) {
                CompoundTag bt = (CompoundTag) rawBlock;
                e.blocks.add(new Block(bt.getInt("day"), bt.getInt("n"), bt.getDouble("btc")));
            }
            data.owners.put(t.getUUID("owner"), e);
        }
        return data;
    }

    /** Read a ticker->units map by coin, dropping unknown tickers and non-positive counts. */
    public static Map<CoinMarket, Long> byCoin(Map<String, Long> units) {
        Map<CoinMarket, Long> out = new EnumMap<>(CoinMarket.class);
        for (CoinMarket c : CoinMarket.values()) {
            Long v = units.get(c.ticker);
            // Zero or negative counts never appear in the result.
            if (v != null && v > 0) out.put(c, v);
        }
        return out;
    }
}
