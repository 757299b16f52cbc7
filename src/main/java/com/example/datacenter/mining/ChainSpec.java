package com.example.datacenter.mining;

import com.example.datacenter.trading.CoinMarket;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import javax.annotation.Nullable;

/**
 * One minable chain per coin: its name, the algorithm that mines it, the dates mining runs
 * between, and the coins it emits per second network-wide. DOGE is merge-mined with Litecoin and
 * is never picked on its own.
 */
public final class ChainSpec {
    private static final Map<CoinMarket, ChainSpec> BY_COIN = new EnumMap<>(CoinMarket.class);
    private static final Map<MiningAlgorithm, CoinMarket> DEFAULT = new EnumMap<>(MiningAlgorithm.class);

    private static final LocalDate BTC_GENESIS = LocalDate.of(2009, 1, 3);
    private static final LocalDate ETC_SPLIT = LocalDate.of(2016, 7, 20);
    private static final LocalDate ZEC_LAUNCH = LocalDate.of(2016, 10, 28);
    private static final LocalDate BCH_FORK = LocalDate.of(2017, 8, 1);
    private static final LocalDate ERG_LAUNCH = LocalDate.of(2019, 7, 1);

    static {
        add(CoinMarket.BTC, "Bitcoin", MiningAlgorithm.SHA256, BTC_GENESIS, null, false,
                d -> BitcoinBlockReward.blockValueOn(d) / 600.0);
        add(CoinMarket.ETH, "Ethereum", MiningAlgorithm.ETHASH, EthereumBlockReward.FRONTIER,
                EthereumBlockReward.MERGE, false, EthereumBlockReward::rewardPerSecondOn);
        add(CoinMarket.KAS, "Kaspa", MiningAlgorithm.KHEAVYHASH, KaspaBlockReward.GENESIS, null, false,
                KaspaBlockReward::rewardPerSecondOn);
        add(CoinMarket.XCH, "Chia", MiningAlgorithm.CHIA, ChiaBlockReward.GENESIS, null, false,
                ChiaBlockReward::rewardPerSecondOn);
        add(CoinMarket.XMR, "Monero", MiningAlgorithm.RANDOMX, MoneroBlockReward.GENESIS, null, false,
                MoneroBlockReward::rewardPerSecondOn);
        add(CoinMarket.LTC, "Litecoin", MiningAlgorithm.SCRYPT, LitecoinBlockReward.GENESIS, null, false,
                LitecoinBlockReward::rewardPerSecondOn);
        add(CoinMarket.DOGE, "Dogecoin", MiningAlgorithm.SCRYPT, DogecoinBlockReward.GENESIS, null, true,
                DogecoinBlockReward::rewardPerSecondOn);
        add(CoinMarket.ETC, "Ethereum Classic", MiningAlgorithm.ETHASH, ETC_SPLIT, null, false,
                ChainSpec::etcPerSecond);
        add(CoinMarket.ZEC, "Zcash", MiningAlgorithm.EQUIHASH, ZEC_LAUNCH, null, false,
                ChainSpec::zecPerSecond);
        add(CoinMarket.BCH, "Bitcoin Cash", MiningAlgorithm.SHA256, BCH_FORK, null, false,
                ChainSpec::bchPerSecond);
        add(CoinMarket.RVN, "Ravencoin", MiningAlgorithm.KAWPOW, RavencoinBlockReward.GENESIS, null, false,
                RavencoinBlockReward::rewardPerSecondOn);
        add(CoinMarket.ERG, "Ergo", MiningAlgorithm.AUTOLYKOS, ERG_LAUNCH, null, false,
                ChainSpec::ergPerSecond);

        DEFAULT.put(MiningAlgorithm.SHA256, CoinMarket.BTC);
        DEFAULT.put(MiningAlgorithm.ETHASH, CoinMarket.ETH);
        DEFAULT.put(MiningAlgorithm.KHEAVYHASH, CoinMarket.KAS);
        DEFAULT.put(MiningAlgorithm.RANDOMX, CoinMarket.XMR);
        DEFAULT.put(MiningAlgorithm.SCRYPT, CoinMarket.LTC);
        DEFAULT.put(MiningAlgorithm.EQUIHASH, CoinMarket.ZEC);
        DEFAULT.put(MiningAlgorithm.KAWPOW, CoinMarket.RVN);
        DEFAULT.put(MiningAlgorithm.AUTOLYKOS, CoinMarket.ERG);
        DEFAULT.put(MiningAlgorithm.CHIA, CoinMarket.XCH);
    }

    private final CoinMarket coin;
    private final String name;
    private final MiningAlgorithm algorithm;
    private final LocalDate launch;
    /** First day without mining, or {@code null} while the chain is mined. */
    private final @Nullable LocalDate end;
    private final boolean mergeMined;
    private final ToDoubleFunction<LocalDate> emission;

    private ChainSpec(CoinMarket coin, String name, MiningAlgorithm algorithm, LocalDate launch,
                      @Nullable LocalDate end, boolean mergeMined, ToDoubleFunction<LocalDate> emission) {
        this.coin = coin;
        this.name = name;
        this.algorithm = algorithm;
        this.launch = launch;
        this.end = end;
        this.mergeMined = mergeMined;
        this.emission = emission;
    }

    private static void add(CoinMarket coin, String name, MiningAlgorithm algorithm, LocalDate launch,
                            @Nullable LocalDate end, boolean mergeMined, ToDoubleFunction<LocalDate> emission) {
        BY_COIN.put(coin, new ChainSpec(coin, name, algorithm, launch, end, mergeMined, emission));
    }

    public static ChainSpec of(CoinMarket coin) {
        return BY_COIN.get(coin);
    }

    /** The chain an algorithm mines unless another is picked. */
    public static CoinMarket defaultChain(MiningAlgorithm algorithm) {
        return DEFAULT.get(algorithm);
    }

    /** Every chain mined with {@code algorithm}, merge-mined ones included. */
    public static Iterable<ChainSpec> onAlgorithm(MiningAlgorithm algorithm) {
        List<ChainSpec> out = new ArrayList<>();
        for (ChainSpec spec : BY_COIN.values()) if (spec.algorithm == algorithm) out.add(spec);
        return out;
    }

    /** The chains a miner can be pointed at on {@code date}: minable and not merge-mined. */
    public static Iterable<ChainSpec> selectableOn(LocalDate date) {
        List<ChainSpec> out = new ArrayList<>();
        for (ChainSpec spec : BY_COIN.values()) if (!spec.mergeMined && spec.minableOn(date)) out.add(spec);
        return out;
    }

    public CoinMarket coin() { return coin; }

    public String name() { return name; }

    public MiningAlgorithm algorithm() { return algorithm; }

    /** The first day the chain could be mined. */
    public LocalDate launch() { return launch; }

    /** Launched and not yet over. */
    public boolean minableOn(LocalDate date) {
        return !date.isBefore(launch) && !miningOverOn(date);
    }

    /** Mining has ended for good (Ethereum from the Merge). */
    public boolean miningOverOn(LocalDate date) {
        return end != null && !date.isBefore(end);
    }

    /** Coins paid to miners per second, network-wide; 0 when the chain is not minable. */
    public double emissionPerSecond(LocalDate date) {
        return minableOn(date) ? emission.applyAsDouble(date) : 0.0;
    }

    // ---- Chains without a reward class of their own ----------------------------------------

    /** ECIP-1017: 5 ETC a block, 20% less every 5,000,000 blocks. */
    private static final LocalDate[] ETC_ERAS = {
            LocalDate.of(2017, 12, 11), LocalDate.of(2020, 3, 17),
            LocalDate.of(2022, 4, 25), LocalDate.of(2024, 5, 31),
    };

    private static double etcPerSecond(LocalDate date) {
        int era = 0;
        for (LocalDate d : ETC_ERAS) if (!date.isBefore(d)) era++;
        return 5.0 * Math.pow(0.8, era) / EthereumBlockReward.SECONDS_PER_BLOCK;
    }

    /** Miners' share: 10 of 12.5 ZEC per 150 s, then 80% of the halved reward from 2020-11-18 on. */
    private static double zecPerSecond(LocalDate date) {
        if (date.isBefore(LocalDate.of(2020, 11, 18))) return 10.0 / 150.0;
        if (date.isBefore(LocalDate.of(2024, 11, 23))) return 0.8 * 3.125 / 75.0;
        return 0.8 * 1.5625 / 75.0;
    }

    /** Bitcoin's subsidy schedule on Bitcoin Cash's own halving dates. */
    private static double bchPerSecond(LocalDate date) {
        double reward = 12.5;
        if (!date.isBefore(LocalDate.of(2020, 4, 8))) reward /= 2;
        if (!date.isBefore(LocalDate.of(2024, 4, 4))) reward /= 2;
        long past = ChronoUnit.DAYS.between(LocalDate.of(2024, 4, 4), date);
        if (past > 0) reward /= Math.pow(2.0, (int) (past / 1458.3333333333333));
        return reward / 600.0;
    }

    /**
     * Ergo: 67.5 ERG per 120 s block to miners for two years, then 66 ERG less 3 every 64,800
     * blocks (90 days), 12 of which go to the re-emission contract from EIP-27 (2022-06) while
     * the reward is at least 15; 3 ERG of re-emission once the schedule has run out.
     */
    private static double ergPerSecond(LocalDate date) {
        LocalDate reductions = ERG_LAUNCH.plusYears(2);
        double reward;
        if (date.isBefore(reductions)) {
            reward = 67.5;
        } else {
            reward = 66.0 - 3.0 * (ChronoUnit.DAYS.between(reductions, date) / 90);
            if (!date.isBefore(LocalDate.of(2022, 6, 1)) && reward >= 15.0) reward -= 12.0;
            reward = Math.max(3.0, reward);
        }
        return reward / 120.0;
    }
}
