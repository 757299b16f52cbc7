// Stand-in for FTB Teams' API entry point: players' teams, with parties set by the host or a test.
package dev.ftb.mods.ftbteams.api;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FTBTeamsAPI {
    private static final Manager MANAGER = new Manager();
    private static final API INSTANCE = new API() {
        @Override
        public boolean isManagerLoaded() {
            return true;
        }

        @Override
        public TeamManager getManager() {
            return MANAGER;
        }
    };

    private FTBTeamsAPI() {}

    public static API api() {
        return INSTANCE;
    }

    /** Host hook: puts {@code player} in the party {@code party}, or back on their own with null. */
    public static void setParty(UUID player, UUID party) {
        if (party == null) MANAGER.parties.remove(player);
        else MANAGER.parties.put(player, party);
    }

    public interface API {
        boolean isManagerLoaded();

        TeamManager getManager();
    }

    /** Every player has a team: their party's, else their own player team. */
    private static final class Manager implements TeamManager {
        final Map<UUID, UUID> parties = new ConcurrentHashMap<>();

        @Override
        public Optional<Team> getTeamForPlayerID(UUID player) {
            UUID party = parties.get(player);
            return Optional.of(party != null ? new Simple(party, true) : new Simple(player, false));
        }
    }

    private record Simple(UUID id, boolean party) implements Team {
        @Override
        public UUID getId() {
            return id;
        }

        @Override
        public boolean isPartyTeam() {
            return party;
        }
    }
}
