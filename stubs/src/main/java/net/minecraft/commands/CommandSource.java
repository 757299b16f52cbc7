// Stand-in for Minecraft's CommandSource: where command feedback goes (a player's chat, the console).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    CommandSource NULL = message -> {
    };

    void sendSystemMessage(Component message);
}
