package com.example.datacenter.mining;

import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.wallet.OwnerMessages;

import java.time.LocalDate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * Tells a machine's owner, in red, that the chain it mines can no longer be mined (Ethereum after
 * the Merge). Repeated at most once every 6000 game ticks, sharing the caller's notice time with
 * {@link MemoryLimitNotice}.
 */
public final class RetiredChainNotice {
    private RetiredChainNotice() {}

    /** Sends the notice when the chain is over and {@code dueAt} has passed; returns the next due time. */
    public static long maybe(ServerLevel level, BlockPos pos, CoinMarket coin, LocalDate date, long dueAt) {
        ChainSpec chain = ChainSpec.of(coin);
        if (!chain.miningOverOn(date)) return dueAt;
        long now = level.getGameTime();
        if (now < dueAt) return dueAt;
        OwnerMessages.aboutMachine(level, pos, Component.translatable("mining.datacenter.chain_retired",
                chain.name(), pos.getX(), pos.getY(), pos.getZ()).withStyle(ChatFormatting.RED));
        return now + 6000L;
    }
}
