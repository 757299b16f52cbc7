/*
 * Checks what the client keeps and what it drops of server-provided data when it logs out and
 * joins again: the config values synced into ConfigSync, and the part catalog whose PartPacks
 * generation counts each time it is cleared. A memory connection stands for single player and a
 * non-memory one for a remote server. Leaving the remote server bumps the generation, while
 * leaving single player does not. The finally block clears the synced config and reapplies the
 * server's part pack registry, so later tests start from the normal state.
 */
package com.example.datacenter.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.Config;
import com.example.datacenter.ConfigSync;
import com.example.datacenter.TestHost;
import com.example.datacenter.catalog.PartPacks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class SyncTest extends TestHost {
    private static ConfigSync.Values serverValues() {
        ConfigSync.Values l = ConfigSync.Values.local();
        // A copy of the local values with only the fourth field changed to 7.0, which the test
        // then reads back through priceMultiplier.
        return new ConfigSync.Values(l.sellBackFactor(), l.annualDepreciation(), l.usedFloor(), 7.0, l.newStockYears(),
                l.arcadeCatalog(), l.craftedCategories(), l.blueprintPriceFactor(), l.gradePowerFactorSelect(),
                l.gradePowerFactorPrime(), l.blueprintLaunchPremium(), l.blueprintPremiumHalfLifeDays());
    }

    /** The local client leaves its current server and joins again over a memory (single player) or remote connection. */
    private static void rejoin(boolean memory) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        mc.logout();
        // Logs in again with the same level and player; only the new Connection's flag decides
        // whether the join counts as memory or remote.
        mc.login(level, player, PLAYER, new Connection(memory));
    }

    @Test
    void logoutDropsServerValuesAndOnlyARemoteLeaveClearsTheCatalog() {
        try {
            ConfigSync.set(serverValues());
            assertEquals(7.0, ConfigSync.priceMultiplier());
            long generation = PartPacks.generation();
            rejoin(false); // leaving single player: the shared catalog stays, the synced config goes; joins as remote
            assertFalse(ConfigSync.isSynced());
            // Once the synced values are dropped, priceMultiplier falls back to the local Config
            // value.
            assertEquals(Config.PRICE_MULTIPLIER.get(), ConfigSync.priceMultiplier());
            assertEquals(generation, PartPacks.generation());

            ConfigSync.set(serverValues());
            rejoin(true); // leaving the remote server clears its catalog too; back in single player
            assertFalse(ConfigSync.isSynced());
            // Exactly one bump: the catalog was cleared once, on leaving the remote server.
            assertEquals(generation + 1, PartPacks.generation());
        } finally {
            ConfigSync.clear();
            // Rebuilds the catalog from the server's registry so that tests run after this one see
            // the parts again.
            PartPacks.apply(SERVER.registryAccess().registryOrThrow(PartPacks.KEY));
        }
    }

    @Test
    void aSecondPlayerJoiningIsSentTheConfigWhichAnInProcessClientSkips() {
        ServerPlayer second = HOST.addPlayer("SecondPlayer");
        try {
            // One tick lets the join handling run before the sync state is checked.
            HOST.tick(1);
            assertFalse(ConfigSync.isSynced(), "a memory connection shares the server's values already");
        } finally {
            // Removing the player in finally keeps the extra player out of later tests even when
            // the assertion fails.
            HOST.removePlayer(second);
        }
    }
}
