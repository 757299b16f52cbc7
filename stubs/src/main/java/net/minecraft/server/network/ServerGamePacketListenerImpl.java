// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, taking its menu clicks to the server.
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** The stand-in client runs the same mod, so it opened every channel the mod registered. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return true;
    }

    /** A menu button press that reached the server. */
    public void handleContainerButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != containerId || player.isSpectator() || !menu.stillValid(player)) return;
        if (menu.clickMenuButton(player, buttonId)) menu.broadcastChanges();
    }

    /** A slot click that reached the server. */
    public void handleContainerClick(int containerId, int slotId, int button, ClickType clickType) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != containerId || player.isSpectator() || !menu.stillValid(player)) return;
        if (!menu.isValidSlotIndex(slotId)) return;
        menu.clicked(slotId, button, clickType, player);
        menu.broadcastChanges();
    }

    /** The client closed its screen. */
    public void handleContainerClose(int containerId) {
        if (player.containerMenu.containerId == containerId) player.doCloseContainer();
    }
}
