package com.example.datacenter.ftbteamsintegration;

import com.example.datacenter.DataCenterMod;
import com.example.datacenter.wallet.WalletOwners;
import com.example.datacenter.wallet.WalletStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Moves a player's own wallet into their party's when they are seen in a new party. A party
 * member's own wallet is out of reach (the key is the party's), so whatever is left in it — their
 * money from before joining — goes to the party. It is moved once per party and server run, not
 * on every check, so a USD ledger's personal account isn't swept again and again. Leaving a party
 * moves nothing back.
 */
public final class TeamWatcher {

    /** Checked once a second. */
    private static final int INTERVAL_TICKS = 20;

    /** The wallet key each player had at the last check, for the server in {@link #seenOn}. */
    private static final Map<UUID, UUID> LAST_KEY = new HashMap<>();
    private static MinecraftServer seenOn;

    private TeamWatcher() {}

    public static void tick(MinecraftServer server) {
        if (server.getTickCount() % INTERVAL_TICKS != 0) return;
        ServerLevel overworld = server.overworld();
        if (overworld == null) return;
        // A new server (another world in the same game) starts with nothing seen.
        if (seenOn != server) {
            seenOn = server;
            LAST_KEY.clear();
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID own = player.getUUID();
            UUID key = WalletOwners.keyFor(server, own);
            UUID before = LAST_KEY.put(own, key);
            if (key == null || key.equals(own) || key.equals(before)) continue;
            if (WalletStore.get(overworld).merge(own, key)) {
                DataCenterMod.LOGGER.info("Moved the wallet of {} into their party's wallet {}",
                        player.getGameProfile().getName(), key);
                player.sendSystemMessage(Component.translatable("message.datacenter.wallet_joined_party"));
            }
        }
    }
}
