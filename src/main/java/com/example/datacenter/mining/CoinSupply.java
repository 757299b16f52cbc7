package com.example.datacenter.mining;

import com.example.datacenter.Config;
import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.wallet.OwnerMessages;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * What this world has paid out in mined coins. With {@code mining.enforceSupplyCap} on, a coin
 * with a hard cap stops paying once the world has emitted it, however many miners run.
 */
public final class CoinSupply extends SavedData {
    public static final String NAME = "datacenter_coin_supply";
    /** Owners are reminded of an exhausted coin at most this often, in game ticks. */
    private static final long NOTICE_PERIOD = 6000L;

    /** Hard caps in whole coins; coins not listed (ETH, DOGE, XCH) have none. */
    private static final Map<CoinMarket, Double> CAP = new EnumMap<>(CoinMarket.class);

    static {
        CAP.put(CoinMarket.BTC, BitcoinBlockReward.MAX_SUPPLY);
        CAP.put(CoinMarket.LTC, 84_000_000.0);
        CAP.put(CoinMarket.KAS, 28_704_026_601.0);
        CAP.put(CoinMarket.XMR, MoneroBlockReward.MONEY_SUPPLY);
        CAP.put(CoinMarket.BCH, 21_000_000.0);
        CAP.put(CoinMarket.ZEC, 21_000_000.0);
        CAP.put(CoinMarket.ETC, 210_700_000.0);
        CAP.put(CoinMarket.RVN, 21_000_000_000.0);
        CAP.put(CoinMarket.ERG, 97_739_924.0);
    }

    private final long[] paid = new long[CoinMarket.values().length];
    /** Last notice per owner and coin; not saved. */
    private final Map<UUID, long[]> lastNotice = new HashMap<>();

    private CoinSupply() {}

    /** The world's supply record, kept with the overworld. */
    public static CoinSupply get(ServerLevel level) {
        ServerLevel overworld = level.getServer() != null ? level.getServer().overworld() : level;
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(CoinSupply::new, CoinSupply::load, null), NAME);
    }

    /** Units of {@code coin} this world has paid out. */
    public long paid(CoinMarket coin) {
        return paid[coin.ordinal()];
    }

    /** Books a payout and returns how much of it may be paid: all of it, or what is left under the cap. */
    public long grant(CoinMarket coin, long units) {
        if (units <= 0) return 0L;
        long granted = units;
        Double cap = CAP.get(coin);
        if (cap != null && Config.ENFORCE_SUPPLY_CAP.get()) {
            double left = cap * coin.unitsPerCoin - paid[coin.ordinal()];
            granted = left <= 0 ? 0L : (long) Math.min(units, Math.floor(left));
        }
        if (granted > 0) {
            paid[coin.ordinal()] += granted;
            setDirty();
        }
        return granted;
    }

    /** Tells the owner, at most every 6000 ticks per coin, that the coin's supply is used up. */
    public void noteExhausted(MinecraftServer server, @Nullable UUID owner, CoinMarket coin) {
        if (server == null || owner == null) return;
        long now = server.overworld() != null ? server.overworld().getGameTime() : 0L;
        long[] times = lastNotice.computeIfAbsent(owner, k -> {
            long[] t = new long[CoinMarket.values().length];
            java.util.Arrays.fill(t, Long.MIN_VALUE);
            return t;
        });
        if (times[coin.ordinal()] != Long.MIN_VALUE && now - times[coin.ordinal()] < NOTICE_PERIOD) return;
        times[coin.ordinal()] = now;
        OwnerMessages.toOwner(server, owner, Component.translatable("mining.datacenter.supply_exhausted",
                ChainSpec.of(coin).name(), coin.ticker).withStyle(ChatFormatting.RED));
    }

    private static CoinSupply load(CompoundTag tag, HolderLookup.Provider registries) {
        CoinSupply supply = new CoinSupply();
        for (CoinMarket coin : CoinMarket.values()) supply.paid[coin.ordinal()] = tag.getLong(coin.nbtKey);
        return supply;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        for (CoinMarket coin : CoinMarket.values()) tag.putLong(coin.nbtKey, paid[coin.ordinal()]);
        return tag;
    }
}
