// Stand-in for FTB Teams' team: its id and whether it is a party of several players.
package dev.ftb.mods.ftbteams.api;

import java.util.UUID;

public interface Team {
    UUID getId();

    boolean isPartyTeam();
}
