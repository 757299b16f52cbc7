package com.example.datacenter.mining;

import com.example.datacenter.Config;
import com.example.datacenter.politics.Politics;

import net.minecraft.server.MinecraftServer;

/**
 * What mining actually pays: the real share of the real emission times
 * {@code economy.miningIncomeMultiplier} and the current mining-regulation factor from politics.
 */
public final class MiningIncome {
    /** Refreshed once per server tick, so machines do not each ask politics. */
    private static volatile double politicsFactor = 1.0;

    private MiningIncome() {}

    /** Scales an amount of earned units. */
    public static double scale(double units) {
        return units * Config.MINING_INCOME_MULTIPLIER.get() * politicsFactor;
    }

    /** Caches the politics factor for this tick; runs after {@code Politics.tick}. */
    public static void refreshPolitics(MinecraftServer server) {
        politicsFactor = server.overworld() != null ? Politics.miningFactor(server.overworld()) : 1.0;
    }
}
