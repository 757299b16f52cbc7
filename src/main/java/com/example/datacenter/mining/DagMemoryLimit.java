package com.example.datacenter.mining;

import com.example.datacenter.Config;
import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.trading.CoinMarket;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLongArray;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The memory wall for DAG-based mining: a card whose usable memory is smaller than the
 * dataset (DAG) of the coin's current epoch cannot mine that coin.
 *
 * <p>{@link #datasetBytes} computes the Ethash dataset size from the epoch: {@code 2^30 +
 * 2^23 * epoch}, minus one 128-byte mix, stepping down until the mix count is prime.
 *
 * <p>Ethereum Classic uses 60,000-block epochs from block 11,700,000 on; Ravencoin has a DAG
 * only from its KAWPOW fork, with 7,500-block epochs.
 */
public final class DagMemoryLimit {

    /** 1 GiB of DAG at epoch 0, growing 8 MiB per epoch. */
    private static final long DATASET_BYTES_INIT  = 1L << 30;
    private static final long DATASET_BYTES_GROWTH = 1L << 23;
    private static final long MIX_BYTES = 128;
    private static final long ETHASH_EPOCH  = 30_000;
    private static final long ETCHASH_EPOCH = 60_000;
    /** ECIP-1099: where Ethereum Classic's epochs doubled. */
    private static final long ETCHASH_ACTIVATION = 11_700_000;
    private static final long KAWPOW_EPOCH = 7_500;
    private static final int MAX_EPOCH = 2048;

    /**
     * The dataset size for {@code epoch}, in bytes. The epoch is clamped to
     * {@code 0..MAX_EPOCH-1}; results are cached per epoch.
     */
    public static long datasetBytes(long epoch) {
        // A negative epoch becomes 0 and anything above 2047 becomes 2047, which keeps the cache
        // index inside SIZES.
        int e = (int) Math.max(0, Math.min(MAX_EPOCH - 1, epoch));
        long cached = SIZES.get(e);
        // A value of 0 marks an empty slot, since a computed size is never 0. Two threads may
        // compute the same epoch, but both store the same value.
        if (cached != 0) return cached;

        // For epoch 0 this is 1,073,741,824 - 128 = 1,073,741,696 bytes, or 8,388,607 mixes.
        // Counts start odd, and each 256-byte step removes two mixes, so the count stays odd.
        long size = DATASET_BYTES_INIT + DATASET_BYTES_GROWTH * (long) e - MIX_BYTES;
        while (!isPrime(size / MIX_BYTES)) size -= 2 * MIX_BYTES;   // word count must be prime
        SIZES.set(e, size);
        return size;
    }

    private static boolean isPrime(long n) {
        if (n < 2) return false;
        if (n % 2 == 0) return n == 2;
        // This is trial division by odd numbers up to the square root, which is at most about
        // 11,900 at epoch 2047.
        for (long i = 3; i * i <= n; i += 2) if (n % i == 0) return false;
        return true;
    }

    /**
     * There is one slot per epoch, and 0 means not yet computed.
     */
    private static final AtomicLongArray SIZES = new AtomicLongArray(MAX_EPOCH);

    // ======== Block height by date ======================================================
    // Linear between dated block heights, extrapolated at a fixed block time past the last.

    private static long[][] anchors(Object... pairs) {
        // Arguments must alternate a date string and a Long. A trailing odd item is dropped, and
        // an Integer fails the cast, hence the L suffixes in the tables.
        long[][] out = new long[pairs.length / 2][];
        for (int i = 0; i < out.length; i++) {
            out[i] = new long[]{ LocalDate.parse((String) pairs[2 * i]).toEpochDay(), (Long) pairs[2 * i + 1] };
        }
        return out;
    }

    private static long blockOn(long[][] table, LocalDate date, double secondsPerBlockAfter) {
        long day = date.toEpochDay();
        // A date on or before the first anchor gives block 0.
        if (day <= table[0][0]) return 0;
        for (int i = 1; i < table.length; i++) {
            if (day <= table[i][0]) {
                long[] a = table[i - 1];
                long[] b = table[i];
                // The product is taken in double. A date halfway between two anchors gets half of
                // their block gap added to the earlier height.
                return a[1] + (long) ((b[1] - a[1]) * (double) (day - a[0]) / (b[0] - a[0]));
            }
        }
        // Past the last anchor the height grows at a fixed block time.
        long[] last = table[table.length - 1];
        // At 13.5 s per block this adds 86,400 / 13.5 = 6,400 blocks a day.
        return last[1] + (long) ((day - last[0]) * 86400.0 / secondsPerBlockAfter);
    }

    private static final long[][] ETH_BLOCKS = anchors(
            "2015-07-30", 0L,
            "2015-09-07", 200_000L,
            "2016-03-14", 1_150_000L,       // Homestead
            "2016-07-20", 1_920_000L,       // DAO fork
            "2016-10-18", 2_463_000L,       // Tangerine Whistle
            "2016-11-22", 2_675_000L,       // Spurious Dragon
            "2017-10-16", 4_370_000L,       // Byzantium
            "2019-02-28", 7_280_000L,       // Constantinople
            "2019-12-08", 9_069_000L,       // Istanbul
            "2020-01-02", 9_200_000L,       // Muir Glacier
            "2021-04-15", 12_244_000L,      // Berlin
            "2021-08-05", 12_965_000L,      // London
            "2021-12-09", 13_773_000L,      // Arrow Glacier
            "2022-06-30", 15_050_000L,      // Gray Glacier
            "2022-09-15", 15_537_394L);     // The Merge

    private static final long[][] ETC_BLOCKS = anchors(
            "2015-07-30", 0L,
            "2016-03-14", 1_150_000L,       // Homestead
            "2016-07-20", 1_920_000L,
            "2016-10-24", 2_500_000L,
            "2017-01-13", 3_000_000L,
            "2017-12-11", 5_000_000L,
            "2018-05-29", 5_900_000L,
            "2019-09-12", 8_772_000L,
            "2020-01-11", 9_573_000L,
            "2020-06-01", 10_500_839L,
            "2020-11-28", 11_700_000L,      // ECIP-1099: epoch 60k starts here
            "2021-07-24", 13_189_133L,
            "2022-02-12", 14_525_000L,
            "2024-02-05", 19_250_000L,
            "2026-10-15", 25_541_206L);

    /** Seconds per block assumed past the last anchor. */
    private static final double ETC_SECONDS_PER_BLOCK = 13.5;

    /**
     * The DAG at {@code date}, in bytes, for the coins that have one; {@code 0} for the rest.
     */
    public static long dagBytesOn(CoinMarket coin, LocalDate date) {
        return switch (coin) {
            case ETH -> datasetBytes(blockOn(ETH_BLOCKS, date, ETC_SECONDS_PER_BLOCK) / ETHASH_EPOCH);
            case ETC -> {
                long block = blockOn(ETC_BLOCKS, date, ETC_SECONDS_PER_BLOCK);
                // From block 11,700,000 the epoch is 60,000 blocks; for example, block 12,000,000
                // is epoch 200, not 400.
                yield datasetBytes(block / (block >= ETCHASH_ACTIVATION ? ETCHASH_EPOCH : ETHASH_EPOCH));
            }
            // Ravencoin height is estimated at 1440 blocks a day since genesis; no DAG before KAWPOW.
            case RVN -> date.isBefore(RavencoinBlockReward.KAWPOW_FORK) ? 0
                    : datasetBytes(ChronoUnit.DAYS.between(
                            RavencoinBlockReward.GENESIS, date) * 1440 / KAWPOW_EPOCH);
            // Coins without a DAG give 0, which never exceeds usable memory, so check returns null
            // for them.
            default -> 0;
        };
    }

    // ======== Usable VRAM ===============================================================
    // The whole card minus a fixed driver reserve.

    private static final Map<String, Long> USABLE = new HashMap<>();
    private static final long MIB = 1048576L;
    /**
     * Every listed card loses 16 MiB; for example, a 4096 MiB card keeps 4,294,967,296 -
     * 16,777,216 = 4,278,190,080 bytes.
     */
    private static final long GPU_RESERVE_BYTES = 16L * MIB;

    private static void gpu(long cardMib, String... paths) {
        // A path listed twice keeps the size from its last call.
        for (String p : paths) USABLE.put(p, cardMib * MIB - GPU_RESERVE_BYTES);
    }

    // Card memory in MiB, by item path.
    static {
        gpu(1024,               "invidia_vtx_gtx_460", "invidia_vtx_gtx_560_ti",
                "amp_meridian_hd_5870", "amp_meridian_hd_5850", "amp_meridian_hd_5770",
                "amp_meridian_hd_6870", "amp_meridian_hd_7770");

        gpu(1280,               "invidia_vtx_gtx_470", "invidia_vtx_gtx_570");
        gpu(1536,               "invidia_vtx_gtx_480", "invidia_vtx_gtx_580");

        gpu(2048,   "invidia_vtx_gtx_670", "invidia_vtx_gtx_680",
                "invidia_vtx_gtx_760", "invidia_vtx_gtx_770",
                "invidia_vtx_gtx_960",
                "amp_meridian_hd_7870", "amp_meridian_r9_270x",
                "amp_meridian_hd_6950", "amp_meridian_hd_6970");

        gpu(3072,   "invidia_vtx_gtx_780", "invidia_vtx_gtx_780_ti",
                "amp_meridian_hd_7970", "amp_meridian_hd_7950", "amp_meridian_r9_280x");

        gpu(4096,   "invidia_vtx_gtx_970", "invidia_vtx_gtx_980", "amp_meridian_r9_290x",
                "amp_meridian_fury_x", "amp_meridian_r9_380x",
                "amp_meridian_rx_570",
                "invidia_mx_p104", "amp_meridian_rx_470_mining", "amp_meridian_rx_560_mining");

        gpu(5120,               "invidia_mx_p102");

        gpu(6144,   "invidia_vtx_gtx_980_ti",
                "invidia_vtx_gtx_1060_6gb", "invidia_vtx_rtx_2060", "amp_meridian_rx_5600_xt",
                "invidia_tensor_k20x", "invidia_mx_p106", "invidia_cmx_30");

        gpu(8192,   "invidia_vtx_gtx_1070", "invidia_vtx_gtx_1080",
                "invidia_vtx_rtx_2060_super", "invidia_vtx_rtx_2070", "invidia_vtx_rtx_2070_super",
                "invidia_vtx_rtx_2080",       "invidia_vtx_rtx_2080_super",
                "invidia_vtx_rtx_3060_ti",    "invidia_vtx_rtx_3070", "invidia_vtx_rtx_3070_ti",
                "invidia_vtx_rtx_4060",       "invidia_vtx_rtx_4060_ti",
                "invidia_vtx_rtx_5060",       "invidia_vtx_rtx_5060_ti",
                "amp_meridian_r9_390x", "amp_meridian_rx_480", "amp_meridian_rx_580",
                "amp_meridian_vega_56", "amp_meridian_vega_64",
                "amp_meridian_rx_5700", "amp_meridian_rx_5700_xt",
                "amp_meridian_rx_7600", "amp_meridian_rx_9060_xt",
                "invidia_cmx_40", "invidia_cmx_170");

        gpu(10240,              "invidia_vtx_rtx_3080",
                "invidia_cmx_50", "invidia_cmx_90");

        gpu(11264,              "invidia_vtx_gtx_1080_ti", "invidia_vtx_rtx_2080_ti");

        gpu(12288,  "invidia_vtx_rtx_3060", "invidia_vtx_rtx_3080_ti",
                "invidia_vtx_rtx_4070", "invidia_vtx_rtx_4070_super", "invidia_vtx_rtx_4070_ti",
                "invidia_vtx_rtx_5070", "invidia_tensor_k80");

        gpu(16384,  "amp_meridian_rx_6800", "amp_meridian_rx_6800_xt", "amp_meridian_rx_6900_xt",
                "amp_meridian_rx_7800_xt", "amp_meridian_rx_9070", "amp_meridian_rx_9070_xt",
                "invidia_vtx_rtx_4070_ti_super", "invidia_vtx_rtx_4080",
                "invidia_vtx_rtx_4080_super", "invidia_vtx_rtx_5070_ti", "invidia_vtx_rtx_5080",
                "invidia_tensor_p100", "invidia_tensor_v100", "amp_impulse_mi25");
    }

    /** The Ethash ASIC, whose memory limit depends on its firmware date. */
    private static final String ETHASH_ASIC = "millhash_e3";
    private static final LocalDate ETHASH_ASIC_FIRMWARE = LocalDate.of(2020, 3, 13);

    /**
     * The usable memory of {@code model} on {@code date}, in bytes; {@code 0} for every
     * part the table does not list.
     */
    public static long usableBytes(ResourceLocation model, LocalDate date) {
        // The ASIC is matched before the table because its limit depends on the date, not on a
        // fixed size.
        if (ETHASH_ASIC.equals(model.getPath())) return ethashAsicBytes(date);
        Long cached = USABLE.get(model.getPath());
        return cached == null ? 0L : cached;
    }

    /**
     * The Ethash ASIC fits the DAG of epoch 327 before its firmware date and of epoch 379
     * from then on.
     */
    private static long ethashAsicBytes(LocalDate date) {
        // The limit is a DAG size itself, so no driver reserve is taken off.
        return datasetBytes(date.isBefore(ETHASH_ASIC_FIRMWARE) ? 327 : 379);
    }

    /** Whether the memory limits are switched on in the config. */
    public static boolean enabled() {
        try {
            return Config.MINING_MEMORY_LIMITS.get();
        } catch (IllegalStateException notLoaded) {
            // The config is not loaded yet — default to the shipped behavior.
            return true;
        }
    }

    public static @Nullable Shortfall check(ResourceLocation model, CoinMarket coin, LocalDate date) {
        // A null coin or disabled limits never block mining.
        if (coin == null || !enabled()) return null;
        if (ChainSpec.of(coin).miningOverOn(date)) return null;   // mining has ended, no wall
        long usable = usableBytes(model, date);
        // Parts missing from the table read 0 and are never blocked.
        if (usable <= 0) return null;
        long dag = dagBytesOn(coin, date);
        // Equal sizes pass; only a strictly larger DAG blocks.
        return dag > usable ? new Shortfall(dag, usable) : null;
    }

    /** Same check for the part model of {@code stack}; {@code null} for an empty stack. */
    public static @Nullable Shortfall check(ItemStack stack, CoinMarket coin, LocalDate date) {
        if (stack.isEmpty()) return null;
        return check(PartPacks.modelId(stack), coin, date);
    }

    /** The DAG needs more than the card has. */
    public record Shortfall(long dagBytes, long memoryBytes) {
        public String dagGb()    { return gb(dagBytes); }
        public String memoryGb() { return gb(memoryBytes); }
        /**
         * This is GiB to two decimals, and Locale.ROOT always gives a '.' separator; for example,
         * 4,278,190,080 bytes prints "3.98".
         */
        private static String gb(long bytes) { return String.format(Locale.ROOT, "%.2f", bytes / 1073741824.0); }
    }

    private DagMemoryLimit() {}
}
