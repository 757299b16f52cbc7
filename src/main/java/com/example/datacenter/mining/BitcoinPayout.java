package com.example.datacenter.mining;

import com.example.datacenter.Config;
import com.example.datacenter.trading.CoinMarket;

import java.time.LocalDate;
import java.util.OptionalDouble;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

/**
 * One tick of Bitcoin mining for a machine. Pooled, the machine earns its share of every block,
 * less the pool fee. Solo (the owner's choice, and the only way before pools existed), it earns
 * nothing until it finds a whole block, which it keeps in full.
 */
public final class BitcoinPayout {
    private static final double SECONDS_PER_BLOCK = 600.0;
    private static final double SATOSHI_PER_BTC = 1E08;

    private BitcoinPayout() {}

    /**
     * @param chainExists   the network has a figure that day
     * @param network       the network competed against, H/s
     * @param share         this machine's part of it
     * @param ratePerHour   expected satoshi per fictional hour
     * @param blockFound    a solo block was found this tick
     * @param satoshiEarned satoshi earned this tick, before {@link MiningIncome#scale}
     */
    public record Tick(boolean chainExists, double network, double share, long ratePerHour,
                       boolean blockFound, double satoshiEarned) {
        static final Tick NONE = new Tick(false, 0.0, 0.0, 0L, false, 0.0);
    }

    public static Tick tick(ServerLevel level, LocalDate date, long hashrate, Component machineName, BlockPos pos) {
        OptionalDouble raw = BitcoinDifficultyHistory.networkHashrateOn(date);
        if (raw.isEmpty() || raw.getAsDouble() <= 0) return Tick.NONE;
        double network = NetworkShare.effectiveNetwork(CoinMarket.BTC, MiningAlgorithm.SHA256, raw.getAsDouble());
        double share = NetworkShare.share(CoinMarket.BTC, MiningAlgorithm.SHA256, raw.getAsDouble(), hashrate);
        double blockValue = BitcoinBlockReward.blockValueOn(date);
        double secondsPerTick = MiningEra.fictionalSecondsPerTick();
        double hoursPerTick = MiningEra.fictionalHoursPerTick();

        MiningPolicy policy = MiningPolicy.forMachine(level, pos);
        if (policy.isSolo(date)) {
            double expectedBlocks = share * secondsPerTick / SECONDS_PER_BLOCK;
            long ratePerHour = Math.round(expectedBlocks * blockValue * SATOSHI_PER_BTC / hoursPerTick);
            int blocks = poisson(expectedBlocks, level.getRandom());
            if (blocks <= 0 || blockValue <= 0) {
                return new Tick(true, network, share, ratePerHour, false, 0.0);
            }
            policy.recordBlock(level, blockValue * blocks, blocks, expectedBlocks, machineName, pos);
            return new Tick(true, network, share, ratePerHour, true, blocks * blockValue * SATOSHI_PER_BTC);
        }
        double fee = 1.0 - Config.POOL_FEE_PERCENT.get() / 100.0;
        double satoshi = share * blockValue / SECONDS_PER_BLOCK * secondsPerTick * SATOSHI_PER_BTC * fee;
        return new Tick(true, network, share, Math.round(satoshi / hoursPerTick), false, satoshi);
    }

    /** Blocks found in a tick where {@code mean} are expected. */
    static int poisson(double mean, RandomSource random) {
        if (mean <= 0) return 0;
        if (mean > 30) return Math.max(0, (int) Math.round(mean + Math.sqrt(mean) * random.nextGaussian()));
        double limit = Math.exp(-mean);
        double product = random.nextDouble();
        int count = 0;
        while (product > limit) {
            count++;
            product *= random.nextDouble();
        }
        return count;
    }
}
