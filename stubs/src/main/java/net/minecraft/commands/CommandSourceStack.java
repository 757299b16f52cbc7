// Stand-in for Minecraft's CommandSourceStack: who runs a command (permission, player, level, server), recording every success and failure message.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Carries who runs a command and routes feedback to its CommandSource; unlike Minecraft's class,
 * it also keeps every success and failure message in lists for later reading.
 */
public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final List<Component> successes = new ArrayList<>();
    private final List<Component> failures = new ArrayList<>();

    public CommandSourceStack(CommandSource source, ServerLevel level, int permissionLevel, String textName,
                              Component displayName, MinecraftServer server, Entity entity) {
        this.source = source;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** The player running the command, or null for the console or a non-player entity. */
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        ServerPlayer player = getPlayer();
        if (player == null) throw NOT_PLAYER.create();
        return player;
    }

    /**
     * allowLogging is ignored, and the message is always sent to the source; Minecraft's class
     * sends only when the source accepts success output, and with allowLogging it also informs
     * server operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        Component text = message.get();
        successes.add(text);
        source.sendSystemMessage(text);
    }

    public void sendFailure(Component message) {
        failures.add(message);
        source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    /** Every message given to sendSuccess, in order. */
    public List<Component> getSuccessMessages() {
        return successes;
    }

    /** Every message given to sendFailure, in order. */
    public List<Component> getFailureMessages() {
        return failures;
    }
}
