// Stand-in for the client's game mode: sends menu button and slot clicks to the server player's open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final ServerPlayer serverPlayer;

    public MultiPlayerGameMode(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** The server player this client plays as. */
    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    /** The client closed the menu with this id: the server closes it too. */
    public void handleContainerClose(int containerId) {
        if (serverPlayer.containerMenu != serverPlayer.inventoryMenu
                && serverPlayer.containerMenu.containerId == containerId) {
            serverPlayer.doCloseContainer();
        }
    }

    /** The server menu's clickMenuButton runs when the container id still matches, then changes go out. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu.containerId != containerId || !menu.stillValid(serverPlayer)) return;
        if (menu.clickMenuButton(serverPlayer, buttonId)) menu.broadcastChanges();
    }

    /** A slot click (pick up, quick move, ...) carried out by the server menu. */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu.containerId != containerId || !menu.stillValid(serverPlayer)) return;
        menu.clicked(slotId, mouseButton, clickType, serverPlayer);
        menu.broadcastChanges();
    }
}
