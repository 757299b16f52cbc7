// Stand-in for NeoForge's IPayloadContext: what a payload handler learns about the delivery (player, connection, work queue).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on this side: the sender for a server-bound payload, the receiver for a client-bound one. */
    Player player();

    Connection connection();

    /** Runs the task on the main thread at the start of the host's next tick. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
