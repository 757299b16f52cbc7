/*
 * Registers a balance command that reports the caller's wallet: one gold line with the USD
 * balance, then one line for each coin whose stored units are nonzero, showing the units divided
 * by that coin's unitsPerCoin next to its ticker.
 */
package com.example.datacenter.wallet;

import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.util.CoinFormat;
import com.example.datacenter.util.UsdFormat;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** {@code /datacenter balance}: the caller's USD and every coin they hold. */
public final class BalanceCommand {

    private BalanceCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("balance")
                .executes(ctx -> show(ctx.getSource())));
    }

    /** Returns the USD balance in whole dollars, capped to an int. */
    private static int show(CommandSourceStack source) throws CommandSyntaxException {
        // Callers that are not players, such as the console, fail here with a command error before
        // any wallet is read.
        ServerPlayer player = source.getPlayerOrException();
        Wallet wallet = Wallet.of(player);
        long cents = wallet.getUsdCents();
        // Passing false shows the line to the caller only, without broadcasting it to operators.
        source.sendSuccess(() -> Component.translatable("command.datacenter.balance.usd",
                UsdFormat.format(cents)).withStyle(ChatFormatting.GOLD), false);
        // Only coins actually held are listed.
        for (CoinMarket coin : CoinMarket.values()) {
            long units = wallet.units(coin);
            if (units != 0) {
                source.sendSuccess(() -> Component.translatable("command.datacenter.balance.coin",
                        CoinFormat.coin(units / coin.unitsPerCoin), coin.ticker), false);
            }
        }
        // The command result is the dollar count clamped to 0..Integer.MAX_VALUE; e.g. -250 cents
        // gives -2 and then 0, while 123456 cents gives 1234.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0, cents / 100));
    }
}
