// Stand-in for Minecraft's EntitySelector: a parsed player name or @a/@p/@s/@r, resolved against the server's players.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class EntitySelector {
    private static final SimpleCommandExceptionType NO_PLAYERS =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType TOO_MANY =
            new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));

    private final String text;

    public EntitySelector(String text) {
        this.text = text;
    }

    /** Whether this selector can name more than one player. */
    public boolean allowsMany() {
        return text.equals("@a");
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
        ServerPlayer self = source.getPlayer();
        List<ServerPlayer> out = new ArrayList<>();
        switch (text) {
            case "@a" -> out.addAll(all);
            case "@s" -> {
                if (self != null) out.add(self);
            }
            // @p here gives the running player, or else the first listed player; Minecraft picks
            // the player nearest to the command's position.
            case "@p" -> {
                if (self != null) out.add(self);
                else if (!all.isEmpty()) out.add(all.get(0));
            }
            case "@r" -> {
                if (!all.isEmpty()) out.add(all.get(ThreadLocalRandom.current().nextInt(all.size())));
            }
            // Only names match here; Minecraft's selector also finds a player by UUID.
            default -> {
                for (ServerPlayer player : all) {
                    if (player.getGameProfile().getName().equalsIgnoreCase(text)) out.add(player);
                }
            }
        }
        return out;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.isEmpty()) throw NO_PLAYERS.create();
        if (players.size() > 1) throw TOO_MANY.create();
        return players.get(0);
    }
}
