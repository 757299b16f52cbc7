/*
 * Checks what survives a server restart: miners and the hosting roster are forgotten, an old world
 * shows the migration notice once with a terminal, the green power premium is measured on a fresh
 * server, and a new world fixes its start date once. It runs last because it stops the shared
 * server. restart stops the server, optionally points the next one at a world directory through a
 * system property and clears that property again. Method order matters because each test works on
 * the server the previous one left running.
 */
package com.example.datacenter;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.hosting.HostingCustomers;
import com.example.datacenter.hosting.HostingMarket;
import com.example.datacenter.hosting.HostingProduct;
import com.example.datacenter.hosting.HostingRackBlockEntity;
import com.example.datacenter.migration.MigrationNotice;
import com.example.datacenter.mining.dashboard.MinerRegistry;
import com.example.datacenter.power.GridConnectionBlockEntity;
import com.example.datacenter.power.SitePower;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.wallet.Wallet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Stops the shared server, so JUnit runs it after every other class (see junit-platform.properties). */
@Order(Integer.MAX_VALUE)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerStopTest extends TestHost {
    /** Stops the running server and starts a new one over worldDir (null: a fresh temporary world). */
    private static MinecraftServer restart(Path worldDir) {
        HOST.stopServer();
        // The property is cleared in finally, so later restarts without a directory get a fresh
        // world even if startup throws.
        if (worldDir != null) System.setProperty("standin.worldDir", worldDir.toString());
        try {
            return HOST.startServer();
        } finally {
            System.clearProperty("standin.worldDir");
        }
    }

    private static int terminals(ServerPlayer player) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(ModBlocks.TRADING_TERMINAL_ITEM.get())) n += player.getInventory().getItem(i).getCount();
        }
        return n;
    }

    @Test
    @Order(1)
    void stoppingTheServerForgetsHostingRosterAndMiners() {
        BlockPos rig = area();
        place(ModBlocks.MINING_RIG_ITEM.get(), rig);
        // Placing a rig registers its block entity with MinerRegistry.
        assertTrue(MinerRegistry.snapshot().contains(LEVEL.getBlockEntity(rig)));
        // A rack in a chunk that is no longer loaded keeps its roster row while the server lives.
        HostingMarket.report(HOST.server().overworld(), PLAYER.getUUID(), HostingProduct.SHARED_WEB, "gone@rack", 4.0);

        // Right after the restart the registry is empty, and after one tick the new overworld's
        // hosting customers hold no places for the reported product.
        MinecraftServer next = restart(null);
        assertEquals(0, MinerRegistry.size());
        HOST.tick(1);
        assertEquals(0.0, HostingCustomers.get(next.overworld()).placesTotal(PLAYER.getUUID(), HostingProduct.SHARED_WEB));
    }

    @Test
    @Order(2)
    void preTwoWorldTellsEachPlayerOnceAndGivesATerminal(@TempDir Path world) throws Exception {
        String header = Component.translatable("migration.datacenter.header").getString();
        assertTrue(PLAYER.getChatMessages().stream().noneMatch(m -> m.getString().equals(header)), "a new world tells nobody");
        // An empty timber market data file makes the directory count as a world from before the
        // migration.
        Files.createDirectories(world.resolve("data"));
        Files.writeString(world.resolve("data/datacenter_timber_market.dat"), "");
        restart(world);

        ServerPlayer old = HOST.addPlayer("OldTimer");
        List<String> notice = MigrationNotice.LINES.stream().map(k -> Component.translatable(k).getString()).toList();
        List<String> chat = old.getChatMessages().stream().map(Component::getString).toList();
        // The notice lines must appear consecutively in the order MigrationNotice.LINES lists
        // them.
        assertTrue(Collections.indexOfSubList(chat, notice) >= 0, String.join("\n", chat));
        assertEquals(1, terminals(old));
        HOST.removePlayer(old);
        // Rejoining under the same name gets neither the header nor a second terminal, so the
        // world remembers who was told.
        ServerPlayer again = HOST.addPlayer("OldTimer");
        assertTrue(again.getChatMessages().stream().noneMatch(m -> m.getString().equals(header)));
        assertEquals(0, terminals(again));
    }

    @Test
    @Order(3)
    void selfSuppliedPowerEarnsTheGreenPremiumGridPowerDoesNot() {
        // The meter is per server: the restarted world has only this site's draw on it.
        ServerLevel level = HOST.server().overworld();
        BlockPos rackPos = area(), gridPos = rackPos.offset(1, 0, 0);
        level.setBlock(rackPos, ModBlocks.HOSTING_RACK.get().defaultBlockState(), 3);
        HostingRackBlockEntity rack = (HostingRackBlockEntity) level.getBlockEntity(rackPos);
        UUID owner = UUID.randomUUID();
        // A new owner id keeps this site's wallet and premium apart from other players.
        rack.getOwner().set(owner, "Green host");
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        // Small feeds: the bus pool would bank a big one and leave the grid nothing to deliver.
        for (int i = 0; i < 20; i++) {
            // 1,000 FE is fed each tick for 20 ticks, with no grid present yet.
            level.getCapability(Capabilities.EnergyStorage.BLOCK, rackPos, null).receiveEnergy(1_000, false);
            HOST.tick(1);
        }
        // Without bought power the premium must be at its maximum, 1 + MAX_PREMIUM.
        assertEquals(1.0 + SitePower.MAX_PREMIUM, SitePower.hostingPremium(level), 1e-9, "fully self-supplied");

        level.setBlock(gridPos, ModBlocks.GRID_CONNECTION.get().defaultBlockState(), 3);
        GridConnectionBlockEntity grid = (GridConnectionBlockEntity) level.getBlockEntity(gridPos);
        grid.getOwner().set(owner, "Green host");
        // The owner is funded so the grid delivers and is not unpaid; after 200 ticks the premium
        // must fall back to 1 within 0.005.
        Wallet.get(level, owner).addUsdCents(1_000_000);
        HOST.tick(200);
        assertTrue(grid.getLastDeliveredFe() > 0 && !grid.isUnpaid());
        assertEquals(1.0, SitePower.hostingPremium(level), 0.005, "bought from the grid");
    }

    @Test
    @Order(4)
    void newWorldStartsOnTheConfiguredDateAndKeepsIt() throws Exception {
        Path file = net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get().resolve("datacenter-common.toml");
        String before = Files.readString(file);
        try {
            // The regex replaces only the value of the startDateForNewWorlds line, keeping the key
            // and its spacing, and the reload lets the config see it before the restart creates
            // the world.
            Files.writeString(file, before.replaceFirst("(?m)^(\\s*startDateForNewWorlds\\s*=).*$", "$1 \"2001-06-01\""));
            HOST.reloadConfigs();
            MinecraftServer next = restart(null);
            assertEquals(java.time.LocalDate.of(2001, 6, 1), com.example.datacenter.mining.WorldStart.of(next));
            // Restoring the file and reloading must not move the date of the world already
            // created.
            Files.writeString(file, before);
            HOST.reloadConfigs();
            assertEquals(java.time.LocalDate.of(2001, 6, 1), com.example.datacenter.mining.WorldStart.of(next), "read once per world");
        } finally {
            // The original file is written back even if an assertion failed.
            Files.writeString(file, before);
            HOST.reloadConfigs();
        }
    }
}
