package com.example.datacenter.endgame;

import com.example.datacenter.api.DataCenterApi;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.util.UsdFormat;
import com.example.datacenter.wallet.WalletOwners;

import java.time.YearMonth;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Shows the {@link Leaderboard} in game: when a new fictional month begins, every online player
 * gets the top standings in chat (name, compute as FLOPS, mined USD per day). The first month
 * seen after a start is only noted, so joining a world does not post a board at once.
 */
public final class LeaderboardDisplay {

    /** Standings shown. */
    private static final int SHOWN = 3;

    @Nullable
    private static MinecraftServer server;
    @Nullable
    private static YearMonth lastMonth;

    private LeaderboardDisplay() {
    }

    public static void tick(MinecraftServer current) {
        if (current.overworld() == null) return;
        if (server != current) {
            server = current;
            lastMonth = null;
        }
        YearMonth month = YearMonth.from(MiningEra.currentDate(current.overworld()));
        if (month.equals(lastMonth)) return;
        boolean first = lastMonth == null;
        lastMonth = month;
        if (first) return;
        List<Leaderboard.Entry> entries = Leaderboard.all();
        List<ServerPlayer> players = current.getPlayerList().getPlayers();
        if (entries.isEmpty() || players.isEmpty()) return;

        Component title = Component.translatable("leaderboard.datacenter.title", month.toString())
                .withStyle(ChatFormatting.GOLD);
        for (ServerPlayer player : players) player.sendSystemMessage(title);
        for (int i = 0; i < Math.min(SHOWN, entries.size()); i++) {
            Leaderboard.Entry e = entries.get(i);
            Component line = Component.translatable("leaderboard.datacenter.line", i + 1,
                    nameOf(current, e.owner()),
                    String.format(Locale.ROOT, "%.3g", DataCenterApi.toFlops(e.computePerTick())),
                    UsdFormat.format(Math.round(e.usdPerDay() * 100.0)));
            for (ServerPlayer player : players) player.sendSystemMessage(line);
        }
    }

    /** An online player under the key (a team key names one of its members), else a short id. */
    private static String nameOf(MinecraftServer server, UUID owner) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (owner.equals(WalletOwners.keyFor(server, player.getUUID()))) {
                return player.getGameProfile().getName();
            }
        }
        return owner.toString().substring(0, 8);
    }
}
