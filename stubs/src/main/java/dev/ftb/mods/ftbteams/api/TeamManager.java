// Stand-in for FTB Teams' team manager: looks up a player's team.
package dev.ftb.mods.ftbteams.api;

import java.util.Optional;
import java.util.UUID;

public interface TeamManager {
    Optional<Team> getTeamForPlayerID(UUID player);
}
