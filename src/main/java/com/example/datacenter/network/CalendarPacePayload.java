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
 * Server → client: the calendar pace (fictional days per Minecraft day) the server runs on, so
 * client dates advance at the same speed. Sent on login and again whenever the pace in force
 * changes (the shared calendar's pace can be changed while the world runs).
 */
public record CalendarPacePayload(int fictionalDaysPerMcDay) implements CustomPacketPayload {

    public static final Type<CalendarPacePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("datacenter", "calendar_pace"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CalendarPacePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, CalendarPacePayload::fictionalDaysPerMcDay,
                    CalendarPacePayload::new);

    /** Ticks between checks for a changed pace. */
    private static final int CHECK_INTERVAL = 20;

    /** The pace last sent to everyone; 0 before the first check of a server. */
    private static int lastPace;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Sends the current pace to one player, if their client has the channel. */
    public static void send(ServerPlayer player) {
        if (!player.connection.hasChannel(TYPE)) return;
        PacketDistributor.sendToPlayer(player,
                new CalendarPacePayload(MiningEra.configuredFictionalDaysPerMcDay()));
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) send(player);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server.getTickCount() % CHECK_INTERVAL != 0) return;
        int pace = MiningEra.configuredFictionalDaysPerMcDay();
        if (pace == lastPace) return;
        boolean first = lastPace == 0;
        lastPace = pace;
        // The first check only records the pace; players got it at login.
        if (first) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) send(player);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        lastPace = 0;
    }
}
