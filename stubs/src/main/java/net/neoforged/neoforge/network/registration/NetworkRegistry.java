// Stand-in for NeoForge's NetworkRegistry: the registered payloads, the in-process round trip and the work queue.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Entry<?>> PAYLOADS = new HashMap<>();
    private static final Queue<Runnable> WORK = new ArrayDeque<>();
    /** Client and server share this process, as in single player. */
    private static final Connection CONNECTION = new Connection(true);
    private static Supplier<MinecraftServer> server = () -> null;
    private static Supplier<ServerPlayer> localPlayer = () -> null;

    static {
        // enqueueWork runs at the start of the next tick, as the main thread would pick it up.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ServerTickEvent.Pre.class, e -> runQueuedWork());
    }

    private NetworkRegistry() {
    }

    record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> toServer, IPayloadHandler<T> toClient, boolean optional) {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> toServer,
            IPayloadHandler<T> toClient, boolean optional) {
        if (PAYLOADS.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " is registered twice");
        }
        PAYLOADS.put(type.id(), new Entry<>(codec, toServer, toClient, optional));
    }

    /** Called by the host: where the current server and the local client's player come from. */
    public static void setup(Supplier<MinecraftServer> currentServer, Supplier<ServerPlayer> clientPlayer) {
        server = currentServer;
        localPlayer = clientPlayer;
    }

    public static ServerPlayer localPlayer() {
        return localPlayer.get();
    }

    /** Runs the work that handlers enqueued; the host calls it once per tick. */
    public static void runQueuedWork() {
        Runnable task;
        while ((task = WORK.poll()) != null) {
            task.run();
        }
    }

    /** Encodes the payload with its codec, decodes a fresh copy and hands that to the handler of the receiving side. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(T payload, boolean toServer, ServerPlayer player) {
        Entry<T> entry = (Entry<T>) PAYLOADS.get(payload.type().id());
        if (entry == null) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " is not registered");
        }
        IPayloadHandler<T> handler = toServer ? entry.toServer() : entry.toClient();
        if (handler == null) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " cannot be sent "
                    + (toServer ? "to the server" : "to a client"));
        }
        if (player == null) {
            throw new IllegalStateException("No player to deliver " + payload.type().id() + " for");
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.server.registryAccess());
        try {
            entry.codec().encode(buf, payload);
            T copy = entry.codec().decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left "
                        + buf.readableBytes() + " unread bytes");
            }
            handler.handle(copy, new Context(player, toServer));
        } finally {
            buf.release();
        }
    }

    private record Context(ServerPlayer player, boolean onServer) implements IPayloadContext {
        @Override
        public Connection connection() {
            // A payload to the local client arrives over the connection the client joined with.
            var client = onServer || player != localPlayer.get() ? null : net.minecraft.client.Minecraft.getInstance().getConnection();
            return client != null ? client.getConnection() : CONNECTION;
        }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            CompletableFuture<Void> future = new CompletableFuture<>();
            WORK.add(() -> {
                try {
                    task.run();
                    future.complete(null);
                } catch (RuntimeException e) {
                    future.completeExceptionally(e);
                    throw e;
                }
            });
            return future;
        }
    }
}
