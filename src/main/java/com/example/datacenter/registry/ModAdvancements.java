package com.example.datacenter.registry;

import com.example.datacenter.wallet.OwnerMessages;
import com.example.datacenter.wallet.WalletOwners;

import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Grants the mod's advancements ({@code datacenter:<path>}) from game code. Callers award on every
 * occurrence, so an advancement already done is left alone, and an id with no advancement loaded
 * is ignored.
 */
public final class ModAdvancements {

    private ModAdvancements() {
    }

    /** Awards {@code path} to the owner of the machine at {@code pos}. */
    public static void awardAt(ServerLevel level, BlockPos pos, String path) {
        awardTo(level.getServer(), OwnerMessages.ownerOf(level, pos), path);
    }

    /**
     * Awards {@code path} to every online player whose wallet key is {@code owner}; a team
     * account awards each member who is online.
     */
    public static void awardTo(MinecraftServer server, @Nullable UUID owner, String path) {
        if (server == null || owner == null) return;
        AdvancementHolder advancement = server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("datacenter", path));
        if (advancement == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (owner.equals(WalletOwners.keyFor(server, player.getUUID()))) {
                award(player, advancement);
            }
        }
    }

    private static void award(ServerPlayer player, AdvancementHolder advancement) {
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
        if (progress.isDone()) return;
        for (String criterion : progress.getRemainingCriteria()) {
            player.getAdvancements().award(advancement, criterion);
        }
    }
}
