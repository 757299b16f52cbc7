package com.example.datacenter.wallet;

import com.example.datacenter.ftbteamsintegration.FtbTeamsIntegration;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.ModList;

/**
 * Which wallet a player uses. On its own every player has their own; with FTB Teams the members
 * of a party share the party's wallet, and with it machine control, mining policy and hosting
 * reputation.
 */
public final class WalletOwners {

    private static final String FTB_TEAMS = "ftbteams";

    private WalletOwners() {}

    /** The wallet key of {@code player}: their party's id, else their own UUID. */
    @Nullable
    public static UUID keyFor(ServerLevel level, @Nullable UUID player) {
        return keyFor(level.getServer(), player);
    }

    /** The wallet key of {@code player}: their party's id, else their own UUID. */
    @Nullable
    public static UUID keyFor(@Nullable MinecraftServer server, @Nullable UUID player) {
        if (player == null) return null;
        // FTB classes are only touched behind the mod check.
        if (teamsAvailable()) {
            UUID party = FtbTeamsIntegration.partyOf(player);
            if (party != null) return party;
        }
        return player;
    }

    /** Whether FTB Teams is installed; loads none of its classes. */
    public static boolean teamsAvailable() {
        return ModList.get().isLoaded(FTB_TEAMS);
    }
}
