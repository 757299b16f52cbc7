package com.example.datacenter.skyworldsintegration;

import com.example.datacenter.DataCenterMod;
import com.example.datacenter.StarterKit;
import com.example.datacenter.endgame.Leaderboard;
import com.example.datacenter.mining.BitcoinPriceHistory;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.rack.DemoCabinet;
import com.rhille.skyworlds.api.BlockFreezer;
import com.rhille.skyworlds.api.ScoreProvider;
import com.rhille.skyworlds.api.SeasonClock;
import com.rhille.skyworlds.api.SkyWorldsApi;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;

/**
 * SkyWorlds integration: supplies the score provider, season clock and
 * machine freezer, and grants starter kits when islands are created.
 */
final class SkyWorldsLink {

    private SkyWorldsLink() {
    }

    /** Installs the score provider, season clock and machine freezer, and
     * wires starter kits into island creation. */
    static void register() {
        SkyWorldsApi.setScoreProvider(new ComputeScores());
        SkyWorldsApi.setSeasonClock(new HistoryClock());
        SkyWorldsApi.setBlockFreezer(new MachineFreezer());
        // The island centre is ignored; only the creating player gets a kit.
        SkyWorldsApi.addIslandListener((player, centre) -> StarterKit.grantOnIslandCreated(player));
        DataCenterMod.LOGGER.info("SkyWorlds found - seasons run on the Bitcoin calendar and are won on Compute");
    }

    /** Whether SkyWorlds wants leaderboards on this server. */
    static boolean leaderboardsWanted(net.minecraft.server.MinecraftServer server) {
        return SkyWorldsApi.leaderboardsWanted(server);
    }

    /** SkyWorlds' spawn centre. */
    static net.minecraft.core.BlockPos spawnCentre() {
        return SkyWorldsApi.spawnCentre();
    }

    /** The owner of the island at this position, or {@code null}. */
    @Nullable
    static java.util.UUID islandOwnerAt(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos) {
        // The map key of the matching island entry is the owner; null when no island covers the
        // position.
        return com.rhille.skyworlds.skyblock.IslandData.get(level.getServer())
                .at(pos).map(java.util.Map.Entry::getKey).orElse(null);
    }

    /* ------------------------------------------------------------------ */
    /* Leaderboard                                                        */
    /* ------------------------------------------------------------------ */

    private static final class ComputeScores implements ScoreProvider {
        @Override
        public List<Score> scores(MinecraftServer server) {
            // One score per leaderboard entry, in leaderboard order.
            List<Score> out = new ArrayList<>();
            for (Leaderboard.Entry e : Leaderboard.all()) {
                out.add(new Score(e.owner(), e.computePerTick(), e.usdPerDay()));
            }
            return out;
        }
    }

    /* ------------------------------------------------------------------ */
    /* Seasons — the historical bitcoin calendar                          */
    /* ------------------------------------------------------------------ */

    /** Seasons follow the in-game Bitcoin calendar and end on the last
     * date of the bundled price history. */
    private static final class HistoryClock implements SeasonClock {

        @Override
        public long ticksLeft(ServerLevel level) {
            // Counts day time up to the date of the last known price. The result is clamped at 0,
            // so it never goes negative after the end.
            long endDayTime = MiningEra.dayTimeFor(level, BitcoinPriceHistory.lastKnownDate());
            return Math.max(0L, endDayTime - level.getDayTime());
        }

        @Override
        public LocalDate today(ServerLevel level) {
            return MiningEra.currentDate(level);
        }

        @Override
        public LocalDate end(ServerLevel level) {
            return BitcoinPriceHistory.lastKnownDate();
        }

        /** The clock runs while the daylight cycle does. */
        @Override
        public boolean running(ServerLevel level) {
            // Turning off the daylight cycle pauses the season clock as well.
            return level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT);
        }
    }

    /* ------------------------------------------------------------------ */
    /* Machine freezer                                                    */
    /* ------------------------------------------------------------------ */

    /** Turns the demo cabinets inside a frozen area into demos; on the
     * spawn campus their empty bays are first filled with starter servers.
     * Only already-loaded block entities of the covered chunks are visited. */
    private static final class MachineFreezer implements BlockFreezer {

        @Override
        public int stage(ServerLevel level, net.minecraft.core.BlockPos min, net.minecraft.core.BlockPos max, BlockFreezer.Purpose purpose) {
            // Returns how many cabinets were made demos.
            int count = 0;
            // Block bounds are converted to chunk coordinates, inclusive; x from -5 to 20 visits
            // chunks -1, 0 and 1.
            for (int cx = net.minecraft.core.SectionPos.blockToSectionCoord(min.getX()); cx <= net.minecraft.core.SectionPos.blockToSectionCoord(max.getX()); cx++)
                for (int cz = net.minecraft.core.SectionPos.blockToSectionCoord(min.getZ()); cz <= net.minecraft.core.SectionPos.blockToSectionCoord(max.getZ()); cz++)
                    for (net.minecraft.world.level.block.entity.BlockEntity be : level.getChunk(cx, cz).getBlockEntities().values()) {
                        net.minecraft.core.BlockPos pos = be.getBlockPos();
                        // Prebuilt machines are skipped even when they are cabinets. The bounds
                        // check is needed because whole chunks extend past the box.
                        if (be instanceof DemoCabinet cabinet && !(be instanceof com.example.datacenter.machine.PrebuiltMachine)
                                && inside(pos, min, max)) {
                            if (purpose == BlockFreezer.Purpose.SPAWN_CAMPUS) {
                                // Fill every empty bay with a starter server.
                                var handler = cabinet.getInventory();
                                // Only empty bays are filled, each with its own starter server;
                                // occupied bays are left as they are.
                                for (int b = 0; b < handler.getSlots(); b++)
                                    if (handler.getStackInSlot(b).isEmpty())
                                        handler.setStackInSlot(b, StarterKit.assembledStarterServer());
                            }
                            // Mark the cabinet as a demo, then resync its blade activity.
                            cabinet.setDemo(true);
                            // Runs after setDemo so the tracker sees the demo state.
                            com.example.datacenter.rack.BladeActivityTracker.sync(be);
                            count++;
                        }
                    }
            return count;
        }

        @Override
        public boolean ticksWhileFrozen(net.minecraft.world.level.block.entity.BlockEntity be) {
            // Only demo cabinets keep ticking while frozen.
            return be instanceof DemoCabinet c && c.isDemo();
        }

        @Override
        public boolean removeOnDisplay(net.minecraft.world.entity.Entity entity) {
            // Technicians are removed from display areas.
            return entity instanceof com.example.datacenter.staff.TechnicianEntity;
        }

        private static boolean inside(net.minecraft.core.BlockPos p, net.minecraft.core.BlockPos min, net.minecraft.core.BlockPos max) {
            // Both corners are inclusive on every axis.
            return p.getX() >= min.getX() && p.getX() <= max.getX()
                    && p.getY() >= min.getY() && p.getY() <= max.getY()
                    && p.getZ() >= min.getZ() && p.getZ() <= max.getZ();
        }
    }
}
