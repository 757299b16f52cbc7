package com.example.datacenter.trading;

import com.example.datacenter.Config;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The world's timber demand behind the Log Buyer. Every dollar of wood sold (counted at opening
 * prices) lowers the price for everyone, for good: the price factor is
 * {@code floor + (1 - floor) * 0.5^(sold / halfLife)}, with {@code economy.timberHalfLifeUsd} and
 * {@code economy.timberDemandFloor}. The total sold is saved with the world.
 */
public final class TimberMarket extends SavedData {

    private static final String NAME = "datacenter_timber_market";

    /** Opening price of one log, in cents. */
    public static final long LOG_PRICE_CENTS = 500;

    /** Wood sold so far, in dollars at opening prices. */
    private double soldUsd;

    private TimberMarket() {
    }

    /** The one market of this server (kept with the overworld's data). */
    public static TimberMarket get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(TimberMarket::new, TimberMarket::load, null), NAME);
    }

    /** Today's price as a fraction of the opening price, between the floor and 1. */
    public double factor() {
        double floor = Config.TIMBER_DEMAND_FLOOR.get();
        return floor + (1.0 - floor) * Math.pow(0.5, soldUsd / Config.TIMBER_HALF_LIFE_USD.get());
    }

    /** What one log fetches right now, in cents. */
    public long logPriceCents() {
        return Math.round(LOG_PRICE_CENTS * factor());
    }

    /**
     * Sells {@code logs} logs and returns the payout in cents. The price falls continuously while
     * the lot is sold, so the payout is the integral of the price over the lot, not its count
     * times today's price.
     */
    public long sell(int logs) {
        if (logs <= 0) return 0;
        double floor = Config.TIMBER_DEMAND_FLOOR.get();
        double halfLife = Config.TIMBER_HALF_LIFE_USD.get();
        double lotUsd = logs * LOG_PRICE_CENTS / 100.0;
        double before = Math.pow(0.5, soldUsd / halfLife);
        double after = Math.pow(0.5, (soldUsd + lotUsd) / halfLife);
        // Integral of floor + (1 - floor) * 0.5^(x / H) dx over the lot.
        double payoutUsd = floor * lotUsd + (1.0 - floor) * halfLife / Math.log(2) * (before - after);
        soldUsd += lotUsd;
        setDirty();
        return (long) Math.floor(payoutUsd * 100.0);
    }

    /** Wood sold so far, in dollars at opening prices. */
    public double soldUsd() {
        return soldUsd;
    }

    private static TimberMarket load(CompoundTag tag, HolderLookup.Provider registries) {
        TimberMarket market = new TimberMarket();
        market.soldUsd = Math.max(0.0, tag.getDouble("soldUsd"));
        return market;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putDouble("soldUsd", soldUsd);
        return tag;
    }
}
