package com.example.datacenter.staff;

import com.example.datacenter.Config;
import com.example.datacenter.mining.BitcoinBlockReward;
import com.example.datacenter.mining.ChainSpec;
import com.example.datacenter.mining.DogecoinBlockReward;
import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.mining.NetworkShare;
import com.example.datacenter.trading.CoinMarket;

import java.time.LocalDate;
import java.util.OptionalDouble;

/**
 * What a hashrate earns per fictional hour on an algorithm's default chain, the way the mining
 * dashboard reckons it: share of the network × coins emitted per second × price. Scrypt adds the
 * Dogecoin merge-mined with Litecoin; Bitcoin is paid through a pool, less its fee.
 */
public final class AlgorithmProfit {

    private static final double SECONDS_PER_HOUR = 3600.0;

    private AlgorithmProfit() {}

    /** USD per fictional hour; 0 or less when the algorithm earns nothing that day. */
    public static double usdPerHour(LocalDate date, MiningAlgorithm algo, long hashrate) {
        if (hashrate <= 0) return 0;
        CoinMarket coin = ChainSpec.defaultChain(algo);
        double usd = coinUsdPerHour(coin, algo, hashrate, date);
        if (algo == MiningAlgorithm.SCRYPT && coin == CoinMarket.LTC
                && !date.isBefore(DogecoinBlockReward.MERGE_MINING_WITH_LITECOIN_START)) {
            usd += coinUsdPerHour(CoinMarket.DOGE, algo, hashrate, date);
        }
        return usd;
    }

    private static double coinUsdPerHour(CoinMarket coin, MiningAlgorithm algo, double hashrate, LocalDate date) {
        OptionalDouble network = NetworkShare.historicalOn(coin, date);
        ChainSpec chain = ChainSpec.of(coin);
        double price = coin.priceOn(date).orElse(-1);
        if (network.isEmpty() || !chain.minableOn(date) || price <= 0) return 0;
        double share = NetworkShare.share(coin, algo, network.getAsDouble(), hashrate);
        double emissionPerSecond = coin == CoinMarket.BTC
                ? BitcoinBlockReward.blockValueOn(date) / 600.0 * (1.0 - Config.POOL_FEE_PERCENT.get() / 100.0)
                : chain.emissionPerSecond(date);
        return share * emissionPerSecond * SECONDS_PER_HOUR * price;
    }
}
