package com.example.datacenter.wallet;

import com.example.datacenter.util.UsdFormat;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import com.mojang.brigadier.arguments.DoubleArgumentType;

/** {@code /datacenter addusd <players> <dollars>}: an operator credits USD to wallets. */
public final class AddUsdCommand {

    /** Largest credit per command, in dollars; keeps balances far from overflowing. */
    private static final double MAX_DOLLARS = 1.0E12;

    private AddUsdCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("addusd")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("players", EntityArgument.players())
                        .then(Commands.argument("dollars", DoubleArgumentType.doubleArg(0.01, MAX_DOLLARS))
                                .executes(ctx -> credit(ctx.getSource(),
                                        EntityArgument.getPlayers(ctx, "players"),
                                        Math.round(DoubleArgumentType.getDouble(ctx, "dollars") * 100.0))))));
    }

    /**
     * Credits each targeted wallet once: party members share one, so it is not credited again for
     * a second member. Returns how many wallets were credited.
     */
    private static int credit(CommandSourceStack source, Collection<ServerPlayer> targets, long cents) {
        int credited = 0;
        Set<UUID> done = new HashSet<>();
        for (ServerPlayer target : targets) {
            if (!done.add(WalletOwners.keyFor(source.getLevel(), target.getUUID()))) continue;
            Wallet wallet = Wallet.of(target);
            wallet.addUsdCents(cents);
            credited++;
            String name = target.getGameProfile().getName();
            long balance = wallet.getUsdCents();
            source.sendSuccess(() -> Component.translatable("command.datacenter.addusd.done",
                    UsdFormat.format(cents), name, UsdFormat.format(balance))
                    .withStyle(ChatFormatting.GREEN), true);
        }
        return credited;
    }
}
