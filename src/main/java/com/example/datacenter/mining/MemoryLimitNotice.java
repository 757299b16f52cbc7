package com.example.datacenter.mining;

import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.wallet.OwnerMessages;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * Tells a machine's owner, in red, when a card cannot hold the chain's DAG in memory. Repeated
 * at most once every 6000 game ticks.
 */
public final class MemoryLimitNotice {
    private MemoryLimitNotice() {}

    /**
     * Sends the message if {@code dueAt} has passed and returns the next time it may be sent;
     * otherwise returns {@code dueAt} unchanged.
     */
    public static long maybe(ServerLevel level, BlockPos pos, CoinMarket coin, DagMemoryLimit.Shortfall why, long dueAt) {
        long now = level.getGameTime();
        // The caller must keep the returned value and pass it back next time. With dueAt 0, the
        // first call sends at once.
        if (now < dueAt) return dueAt;
        // 6000 ticks is a quarter of a 24000-tick Minecraft day.
        long period = 6000L;
        OwnerMessages.aboutMachine(level, pos, Component.translatable("mining.datacenter.memory_limit",
                ChainSpec.of(coin).name(), why.dagGb(), why.memoryGb()).withStyle(ChatFormatting.RED));
        return now + period;
    }

    /**
     * The same notice for a batch of {@code count} cards. Only the DAG size is reported, so the
     * shortfall is built with a zero memory figure.
     */
    public static long maybeCards(ServerLevel level, BlockPos pos, CoinMarket coin, int count, long dagBytes, long dueAt) {
        long now = level.getGameTime();
        if (now < dueAt) return dueAt;
        long period = 6000L;
        OwnerMessages.aboutMachine(level, pos, Component.translatable("mining.datacenter.memory_limit_cards",
                count, ChainSpec.of(coin).name(), new DagMemoryLimit.Shortfall(dagBytes, 0L).dagGb()).withStyle(ChatFormatting.RED));
        return now + period;
    }
}
