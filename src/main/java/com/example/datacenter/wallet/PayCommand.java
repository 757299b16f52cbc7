/*
 * Registers a pay command that moves cents from the caller's wallet to one named player's wallet,
 * with the dollar argument limited to 0.01..1e12 and rounded to whole cents. Both sides are
 * resolved to wallet keys, so a payment inside one shared party wallet is refused. The payer is
 * debited before the target is credited, and each side gets a chat line.
 */
package com.example.datacenter.wallet;

import com.example.datacenter.util.UsdFormat;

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
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** {@code /datacenter pay <player> <dollars>}: moves USD from the caller's wallet to another's. */
public final class PayCommand {

    /**
     * At this cap the amount is 1e14 cents, far inside the range of a long.
     */
    private static final double MAX_DOLLARS = 1.0E12;

    private PayCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("pay")
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("dollars", DoubleArgumentType.doubleArg(0.01, MAX_DOLLARS))
                                .executes(ctx -> pay(ctx.getSource(),
                                        EntityArgument.getPlayer(ctx, "player"),
                                        Math.round(DoubleArgumentType.getDouble(ctx, "dollars") * 100.0))))));
    }

    /** Returns 1 when paid, 0 when refused. */
    private static int pay(CommandSourceStack source, ServerPlayer target, long cents) throws CommandSyntaxException {
        ServerPlayer payer = source.getPlayerOrException();
        UUID from = WalletOwners.keyFor(source.getLevel(), payer.getUUID());
        UUID to = WalletOwners.keyFor(source.getLevel(), target.getUUID());
        // Paying oneself, or a member of one's own party, would move nothing.
        if (from == null || from.equals(to)) {
            source.sendFailure(Component.translatable("command.datacenter.pay.same_wallet"));
            return 0;
        }
        Wallet mine = Wallet.of(payer);
        // Taken first, so a refused withdrawal never credits the target.
        if (!mine.trySpendUsdCents(cents)) {
            source.sendFailure(Component.translatable("command.datacenter.pay.no_money",
                    UsdFormat.format(cents), UsdFormat.format(mine.getUsdCents())));
            return 0;
        }
        // The credit goes to the wallet behind the target's key, so a party wallet receives it
        // once even though only one member is named.
        Wallet.of(target).addUsdCents(cents);
        String targetName = target.getGameProfile().getName();
        source.sendSuccess(() -> Component.translatable("command.datacenter.pay.sent",
                UsdFormat.format(cents), targetName).withStyle(ChatFormatting.GREEN), false);
        // Only the named target is told; other members of the target's party get no message.
        target.sendSystemMessage(Component.translatable("command.datacenter.pay.received",
                UsdFormat.format(cents), payer.getGameProfile().getName()).withStyle(ChatFormatting.GREEN));
        return 1;
    }
}
