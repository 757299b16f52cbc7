package com.example.datacenter.mining;

import com.example.datacenter.Config;
import com.example.datacenter.trading.CoinMarket;

import java.time.LocalDate;
import java.util.EnumMap;
import java.util.Map;
import java.util.OptionalDouble;

/**
 * The network a miner competes against. The real history is held back as it grows: from the
 * chain's first-day figure (the anchor) it counts as {@code anchor * (real/anchor)^p}, p being
 * {@code mining.historyCompression}. With {@code mining.playersCountTowardNetwork} on, the
 * hashrate of every machine on the server (last tick, {@link HashrateCensus}) is added on top.
 */
public final class NetworkShare {
    /** Chains without a history class of their own read a series directly. */
    private static final Map<CoinMarket, DailySeries> OTHER = new EnumMap<>(CoinMarket.class);
    private static final Map<CoinMarket, Double> ANCHOR = new EnumMap<>(CoinMarket.class);

    static {
        OTHER.put(CoinMarket.ETC, DailySeries.of("etc_hashrate.csv"));
        OTHER.put(CoinMarket.ZEC, DailySeries.of("zec_hashrate.csv"));
        OTHER.put(CoinMarket.BCH, DailySeries.of("bch_hashrate.csv"));
        OTHER.put(CoinMarket.RVN, DailySeries.of("rvn_hashrate.csv"));
        OTHER.put(CoinMarket.ERG, DailySeries.of("erg_hashrate.csv"));
    }

    private NetworkShare() {}

    /**
     * The real network on {@code date}: H/s (Sol/s for Zcash, bytes for Chia). Empty when the
     * chain has no history that day, zero or less once it has ended.
     */
    public static OptionalDouble historicalOn(CoinMarket coin, LocalDate date) {
        return switch (coin) {
            case BTC -> BitcoinDifficultyHistory.networkHashrateOn(date);
            case ETH -> EthereumNetworkHashrate.hashrateOn(date);
            case KAS -> KaspaNetworkHashrate.hashrateOn(date);
            case XCH -> ChiaNetworkSpace.netspaceOn(date);
            case XMR -> MoneroNetworkHashrate.hashrateOn(date);
            case LTC -> LitecoinNetworkHashrate.hashrateOn(date);
            case DOGE -> DogecoinNetworkHashrate.hashrateOn(date);
            default -> OTHER.get(coin).on(date);
        };
    }

    /** The chain's first-day figure, where the compressed network equals the real one. */
    private static synchronized double anchor(CoinMarket coin) {
        Double cached = ANCHOR.get(coin);
        if (cached != null) return cached;
        OptionalDouble first = historicalOn(coin, ChainSpec.of(coin).launch());
        double anchor = first.isPresent() && first.getAsDouble() > 0 ? first.getAsDouble() : 1.0;
        ANCHOR.put(coin, anchor);
        return anchor;
    }

    /** The real network held back by the configured compression. */
    private static double compressed(CoinMarket coin, double rawNetwork) {
        if (rawNetwork <= 0) return 0.0;
        double p = Config.HISTORY_COMPRESSION.get();
        if (p >= 1.0) return rawNetwork;
        double anchor = anchor(coin);
        return anchor * Math.pow(rawNetwork / anchor, p);
    }

    /** The server's own machines on {@code algorithm}, when they count toward the network. */
    private static double players(MiningAlgorithm algorithm) {
        return Config.PLAYERS_COUNT_TOWARD_NETWORK.get() ? HashrateCensus.lastTick(algorithm) : 0.0;
    }

    /** The network a miner competes against: compressed history plus the server's machines. */
    public static double effectiveNetwork(CoinMarket coin, MiningAlgorithm algorithm, double rawNetwork) {
        return compressed(coin, rawNetwork) + players(algorithm);
    }

    /**
     * The part of the blocks {@code myRate} wins. The miner's own rate is always in the
     * denominator; when players count it is already in the census, so it is not added twice.
     */
    public static double share(CoinMarket coin, MiningAlgorithm algorithm, double rawNetwork, double myRate) {
        if (myRate <= 0 || rawNetwork <= 0) return 0.0;
        double denominator = compressed(coin, rawNetwork) + Math.max(players(algorithm), myRate);
        return denominator > 0 ? Math.min(1.0, myRate / denominator) : 0.0;
    }
}
