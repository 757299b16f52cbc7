package com.example.datacenter.asic;

import com.example.datacenter.mining.BitcoinPayout;
import com.example.datacenter.mining.ChainPayout;
import com.example.datacenter.mining.ChainSpec;
import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.mining.MiningIncome;
import com.example.datacenter.mining.RetiredChainNotice;
import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * Payout for machines holding many units (shelves, containers): one algorithm's summed hashrate
 * mines that algorithm's default chain, as a single ASIC would. Bitcoin goes through
 * {@link BitcoinPayout} (solo blocks included), Scrypt pays Litecoin plus merge-mined Dogecoin,
 * every other chain pays through {@link ChainPayout}. Fractions of a unit carry over in the
 * caller's {@link State}; whole units go to the wallet.
 */
public final class HashPayout {
    private HashPayout() {}

    /** Per-algorithm carry-over: fractional units per coin and the retired-chain notice time. */
    public static final class State {
        private final double[] accumulated = new double[CoinMarket.values().length];
        private long nextRetiredNotice;

        public State() {}

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            for (CoinMarket coin : CoinMarket.values()) {
                if (accumulated[coin.ordinal()] != 0) tag.putDouble(coin.dustKey, accumulated[coin.ordinal()]);
            }
            tag.putLong("nextRetiredNotice", nextRetiredNotice);
            return tag;
        }

        public void load(CompoundTag tag) {
            for (CoinMarket coin : CoinMarket.values()) accumulated[coin.ordinal()] = tag.getDouble(coin.dustKey);
            nextRetiredNotice = tag.getLong("nextRetiredNotice");
        }

        private void credit(Wallet wallet, CoinMarket coin, double units) {
            int i = coin.ordinal();
            accumulated[i] += units;
            long whole = (long) Math.floor(accumulated[i]);
            if (whole > 0) {
                accumulated[i] -= whole;
                wallet.mined(coin, whole);
            }
        }
    }

    /** @param ratePerHour base units of the mined chain per fictional hour (satoshi for SHA-256) */
    public record Result(long ratePerHour) {}

    public static Result tick(ServerLevel level, LocalDate date, MiningAlgorithm algorithm, long hashrate,
                              State state, Component machineName, BlockPos pos, Wallet wallet) {
        if (hashrate <= 0) return new Result(0L);
        CoinMarket coin = ChainSpec.defaultChain(algorithm);
        if (coin == CoinMarket.BTC) {
            BitcoinPayout.Tick t = BitcoinPayout.tick(level, date, hashrate, machineName, pos);
            if (!t.chainExists()) return new Result(0L);
            state.credit(wallet, CoinMarket.BTC, MiningIncome.scale(t.satoshiEarned()));
            return new Result(t.ratePerHour());
        }
        ChainPayout.Tick t = ChainPayout.tick(coin, algorithm, date, hashrate);
        if (!t.chainExists()) return new Result(0L);
        state.nextRetiredNotice = RetiredChainNotice.maybe(level, pos, coin, date, state.nextRetiredNotice);
        state.credit(wallet, coin, t.unitsEarned());
        if (algorithm == MiningAlgorithm.SCRYPT && coin == CoinMarket.LTC) {
            ChainPayout.Tick doge = ChainPayout.mergeMined(CoinMarket.DOGE, algorithm, date, hashrate);
            if (doge.chainExists()) state.credit(wallet, CoinMarket.DOGE, doge.unitsEarned());
        }
        return new Result(t.ratePerHour());
    }
}
