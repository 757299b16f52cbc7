package com.example.datacenter.migration;

import com.example.datacenter.registry.ModBlocks;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The list of changes, shown once to players of older worlds and on demand
 * through {@code /datacenter changes}.
 */
@EventBusSubscriber(modid = "datacenter")
public final class MigrationNotice {

    /** One translation key per line of the in-game message. */
    public static final List<String> LINES = List.of(
            "migration.datacenter.header",
            "migration.datacenter.network",
            "migration.datacenter.switches",
            "migration.datacenter.bundles",
            "migration.datacenter.simulator",
            "migration.datacenter.parts",
            "migration.datacenter.power",
            "migration.datacenter.ddos",
            "migration.datacenter.coins",
            "migration.datacenter.terminal",
            "migration.datacenter.footer");

    private MigrationNotice() {}

    /** Send every line to the sink, with the header and footer styled. */
    public static void send(Consumer<Component> sink) {
        for (int i = 0; i < LINES.size(); i++) {
            Component line = Component.translatable(LINES.get(i));
            // Only the first line is gold and bold, and only the last is gray. Styling is applied
            // to a copy.
            sink.accept(i == 0
                    ? line.copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                    : (i == LINES.size() - 1 ? line.copy().withStyle(ChatFormatting.GRAY) : line));
        }
    }

    /** True when the player was told about it just now. */
    public static boolean tellIfDue(ServerPlayer player, Consumer<Component> sink) {
        WorldMigration world = WorldMigration.of(player.server);
        // The notice goes only to worlds marked legacy, once per player UUID.
        if (!world.isLegacy() || world.hasBeenTold(player.getUUID())) return false;
        // The player is marked before sending. If anything after this throws, the notice is still
        // not repeated on the next login.
        world.markTold(player.getUUID());
        send(sink);
        // Give the player a trading terminal; drop it if the inventory is full.
        ItemStack terminal = new ItemStack(ModBlocks.TRADING_TERMINAL_ITEM.get());
        if (!player.getInventory().add(terminal)) player.drop(terminal, false);
        return true;
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only server-side players are checked.
            tellIfDue(player, line -> player.sendSystemMessage(line));
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.literal("datacenter")
                .then(Commands.literal("changes")
                        .executes(ctx -> {
                            CommandSourceStack source = ctx.getSource();
                            // Shows the notice whatever the world's legacy state is. It neither
                            // marks the player as told nor gives a terminal.
                            send(line -> source.sendSuccess(() -> line, false));
                            // The command's result is the number of lines sent.
                            return LINES.size();
                        })));
    }
}
