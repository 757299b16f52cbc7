package com.example.datacenter.ftbteamsintegration;

import com.example.datacenter.DataCenterMod;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.UUID;

import javax.annotation.Nullable;

/**
 * The FTB Teams lookups behind {@code WalletOwners}: a player in a party uses the party's wallet.
 * Only reached when FTB Teams is loaded.
 */
public final class FtbTeamsIntegration {

    private FtbTeamsIntegration() {}

    public static void logStatus() {
        DataCenterMod.LOGGER.info("FTB Teams found - members of a party share one wallet and their machines");
    }

    /** The id of the party {@code player} belongs to, or null when they are on their own. */
    @Nullable
    public static UUID partyOf(UUID player) {
        // The manager exists only while a server runs.
        if (!FTBTeamsAPI.api().isManagerLoaded()) return null;
        return FTBTeamsAPI.api().getManager().getTeamForPlayerID(player)
                .filter(Team::isPartyTeam)
                .map(Team::getId)
                .orElse(null);
    }
}
