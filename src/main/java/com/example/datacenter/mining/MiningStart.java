package com.example.datacenter.mining;

import java.time.LocalDate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The announcement that mining has started. Sent once per player, when the world started before
 * {@link MiningEra#MINING_START} and the current date lies within {@link #WINDOW_DAYS} days after it.
 */
public final class MiningStart {
    public static final String SEEN_TAG = "datacenter_mining_start_told";
    /** How many days after the mining start the announcement is still sent. */
    public static final int WINDOW_DAYS = 30;

    private MiningStart() {}

    /** The world started before mining, mining has started, and the start is at most {@link #WINDOW_DAYS} days ago. */
    public static boolean due(LocalDate worldStartDate, LocalDate today) {
        // Worlds starting on or after January 3, 2009 never get the message. Others get it from
        // January 3 through February 2, 2009 inclusive.
        return worldStartDate.isBefore(MiningEra.MINING_START)
                && MiningEra.miningStartedOn(today)
                && !today.isAfter(MiningEra.MINING_START.plusDays(WINDOW_DAYS));
    }

    /** Whether the player has already been told, stored in persisted player data. */
    public static boolean told(Player player) {
        // A missing compound reads as empty, so a new player counts as not told.
        return player.getPersistentData().getCompound("PlayerPersisted").getBoolean(SEEN_TAG);
    }

    private static void markTold(Player player) {
        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.getCompound("PlayerPersisted");
        persisted.putBoolean(SEEN_TAG, true);
        // The compound is put back because, when "PlayerPersisted" is absent, getCompound returns
        // a new tag not yet attached to root.
        root.put("PlayerPersisted", persisted);
    }

    /** Sends the announcement when due and not yet told; returns whether it was sent. */
    public static boolean tellIfDue(ServerPlayer player) {
        LocalDate today = MiningEra.currentDate(player.level());
        if (told(player) || !due(MiningEra.startDate(player.level()), today)) {
            return false;
        }
        // Marked before sending, so a player is told at most once.
        markTold(player);
        player.sendSystemMessage(Component.translatable("message.datacenter.mining_start"));
        return true;
    }

    /** Checks every online player once a second. */
    public static void tick(MinecraftServer server) {
        // 20 ticks is one second at the normal tick rate.
        if (server.getTickCount() % 20 != 0) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            tellIfDue(player);
        }
    }
}
