package com.example.datacenter.wallet;

import com.example.datacenter.net.NetMachine;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Chat lines for the owner of a machine. A wallet key can stand for several players (a party),
 * so every online player under that key is told.
 */
public final class OwnerMessages {

    private OwnerMessages() {}

    /** Tells the owner of the machine at {@code pos}; nobody hears about a machine without one. */
    public static void aboutMachine(ServerLevel level, BlockPos pos, Component message) {
        toOwner(level.getServer(), ownerOf(level, pos), message);
    }

    /** Tells every online player whose wallet key is {@code ownerKey}. */
    public static void toOwner(MinecraftServer server, @Nullable UUID ownerKey, Component message) {
        if (server == null || ownerKey == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (ownerKey.equals(WalletOwners.keyFor(server, player.getUUID()))) {
                player.sendSystemMessage(message);
            }
        }
    }

    /**
     * The wallet key of the machine at {@code pos}, or null when the position is not loaded, holds
     * no owned machine, or the machine has no owner and the world no legacy owner.
     */
    @Nullable
    public static UUID ownerOf(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) return null;
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof OwnedMachine machine) return machine.getOwner().key(level);
        if (be instanceof NetMachine machine) return machine.netMachineOwner().key(level);
        return null;
    }
}
