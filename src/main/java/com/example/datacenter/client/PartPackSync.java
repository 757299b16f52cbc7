package com.example.datacenter.client;

import com.example.datacenter.ConfigSync;
import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.mining.dashboard.DashboardView;
import com.example.datacenter.mining.MiningEra;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * Keeps the client catalog in step with the connection: on login the
 * part-pack registry is handed to the catalog, and logging out drops
 * the catalog mirror, the client config and the dashboard snapshot.
 */
@EventBusSubscriber(modid = "datacenter", value = Dist.CLIENT)
public final class PartPackSync {

    private PartPackSync() {}

    @SubscribeEvent
    static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        // Without a packet listener there are no synced registries to read, so the catalog is left
        // untouched.
        if (conn == null) return;
        // A memory connection means the integrated server shares this JVM.
        boolean singleplayer = conn.getConnection().isMemoryConnection();
        // The pack registry may be missing from the synced set, and then onClientJoin is never
        // called.
        conn.registryAccess().registry(PartPacks.KEY)
                .ifPresent(r -> PartPacks.onClientJoin(r, singleplayer));
    }

    @SubscribeEvent
    static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Without a connection, fall back to whether a singleplayer
        // server is running.
        Connection conn = event.getConnection();
        // The connection can be null here, so the integrated server's presence decides instead.
        boolean singleplayer = conn != null
                ? conn.isMemoryConnection()
                : Minecraft.getInstance().hasSingleplayerServer();
        PartPacks.onClientLeave(singleplayer);
        // Client config is cleared on every logout, singleplayer or not.
        ConfigSync.clear();
        // The last server's dashboard snapshot is not shown in the next world.
        DashboardView.clear();
        // The synced calendar belongs to this server too.
        MiningEra.setServerPace(0);
        MiningEra.setServerStart(null);
    }
}
