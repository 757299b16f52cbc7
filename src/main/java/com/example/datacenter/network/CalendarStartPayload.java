package com.example.datacenter.network;

import com.example.datacenter.mining.MiningEra;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server → client: the world's start date (as an epoch day), so the client computes the same
 * in-world date as the server. Sent on login and again whenever the start date in force changes
 * (a shared calendar can set it after the world was created).
 */
public record CalendarStartPayload(long startEpochDay) implements CustomPacketPayload {

    public static final Type<CalendarStartPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("datacenter", "calendar_start"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CalendarStartPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG, CalendarStartPayload::startEpochDay,
                    CalendarStartPayload::new);

    /** Ticks between checks for a changed start date. */
    private static final int CHECK_INTERVAL = 100;

    /** The start last seen; {@link Long#MIN_VALUE} before the first check of a server. */
    private static long lastStart = Long.MIN_VALUE;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static long currentStart(MinecraftServer server) {
        return MiningEra.startDate(server.overworld()).toEpochDay();
    }

    /** Sends the world's start date to one player, if their client has the channel. */
    public static void send(ServerPlayer player) {
        if (!player.connection.hasChannel(TYPE) || player.getServer() == null) return;
        PacketDistributor.sendToPlayer(player, new CalendarStartPayload(currentStart(player.getServer())));
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) send(player);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server.getTickCount() % CHECK_INTERVAL != 0 || server.overworld() == null) return;
        long start = currentStart(server);
        if (start == lastStart) return;
        boolean first = lastStart == Long.MIN_VALUE;
        lastStart = start;
        // The first check only records the start; players got it at login.
        if (first) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) send(player);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        lastStart = Long.MIN_VALUE;
    }
}
