package com.example.datacenter;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.hosting.HostingCustomers;
import com.example.datacenter.hosting.HostingMarket;
import com.example.datacenter.hosting.HostingProduct;
import com.example.datacenter.migration.MigrationNotice;
import com.example.datacenter.mining.dashboard.MinerRegistry;
import com.example.datacenter.registry.ModBlocks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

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
        assertTrue(MinerRegistry.snapshot().contains(LEVEL.getBlockEntity(rig)));
        // A rack in a chunk that is no longer loaded keeps its roster row while the server lives.
        HostingMarket.report(HOST.server().overworld(), PLAYER.getUUID(), HostingProduct.SHARED_WEB, "gone@rack", 4.0);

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
        Files.createDirectories(world.resolve("data"));
        Files.writeString(world.resolve("data/datacenter_timber_market.dat"), "");
        restart(world);

        ServerPlayer old = HOST.addPlayer("OldTimer");
        List<String> notice = MigrationNotice.LINES.stream().map(k -> Component.translatable(k).getString()).toList();
        List<String> chat = old.getChatMessages().stream().map(Component::getString).toList();
        assertTrue(Collections.indexOfSubList(chat, notice) >= 0, String.join("\n", chat));
        assertEquals(1, terminals(old));
        HOST.removePlayer(old);
        ServerPlayer again = HOST.addPlayer("OldTimer");
        assertTrue(again.getChatMessages().stream().noneMatch(m -> m.getString().equals(header)));
        assertEquals(0, terminals(again));
    }
}
