/*
 * Wraps a mining dashboard snapshot for sending from server to client. The codec leaves the byte
 * layout to the snapshot's own write and read, so those two must stay symmetric. send() checks the
 * player's channel before sending.
 */
package com.example.datacenter.network;

import com.example.datacenter.mining.dashboard.DashboardSnapshot;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server→client mining dashboard snapshot. */
public record DashboardPayload(DashboardSnapshot snapshot) implements CustomPacketPayload {

    public static final Type<DashboardPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("datacenter", "mining_dashboard"));

    /**
     * Nothing is written here beyond what DashboardSnapshot.write emits, and
     * DashboardSnapshot.read must consume exactly those bytes in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DashboardPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> p.snapshot().write(buf),
                    buf -> new DashboardPayload(DashboardSnapshot.read(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Sends to one player, only if their client registered the channel: clients without it
     *  would otherwise fail on an unknown custom payload. */
    public static void send(ServerPlayer player,
            DashboardSnapshot snapshot) {
        // The check uses the same TYPE that type() returns, so it tests the very channel this
        // payload travels on.
        if (player.connection.hasChannel(TYPE)) {
            PacketDistributor.sendToPlayer(player, new DashboardPayload(snapshot));
        }
    }
}
