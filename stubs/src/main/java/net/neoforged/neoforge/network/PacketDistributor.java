// Stand-in for NeoForge's PacketDistributor: sends payloads across the in-process connection (a real encode/decode round trip).
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the local client to the server, sent as the local client's player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = NetworkRegistry.localPlayer();
        NetworkRegistry.deliver(payload, true, sender);
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.deliver(more, true, sender);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.deliver(payload, false, player);
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.deliver(more, false, player);
        }
    }
}
