// Stand-in for the client player: the player as the client sees it, in the client level.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.minecraft = minecraft;
    }

    @Override
    public boolean isSpectator() {
        return minecraft.gameMode != null && minecraft.gameMode.getServerPlayer().isSpectator();
    }

    @Override
    public boolean isCreative() {
        return minecraft.gameMode != null && minecraft.gameMode.getServerPlayer().isCreative();
    }

    /** Asks the server to close the open menu, then closes it here and drops the screen. */
    @Override
    public void closeContainer() {
        if (minecraft.gameMode != null) minecraft.gameMode.handleContainerClose(containerMenu.containerId);
        clientSideCloseContainer();
    }

    /** The server closed the menu (or this client did): back to the inventory menu, no screen. */
    public void clientSideCloseContainer() {
        doCloseContainer();
        minecraft.setScreen(null);
    }
}
