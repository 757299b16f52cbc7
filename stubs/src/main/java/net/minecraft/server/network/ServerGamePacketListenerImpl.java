// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, taking its menu clicks to the server.
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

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

    /**
     * Delivers a packet to this player's client half. A slot packet lands in the client menu (or the
     * client inventory, or the carried stack); where client and server share the inventory there is
     * nothing to copy. Other packets have no client effect on the headless host.
     */
    public void send(net.minecraft.network.protocol.Packet<?> packet) {
        if (!(packet instanceof net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket p)) return;
        AbstractContainerMenu client = player.getClientMenu();
        if (p.getContainerId() == net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket.CARRIED_ITEM) {
            if (client != null) client.setCarried(p.getItem().copy());
        } else if (p.getContainerId() == net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket.PLAYER_INVENTORY) {
            net.minecraft.world.entity.player.Inventory inv = ServerPlayer.clientSide != null
                    ? ServerPlayer.clientSide.clientInventory(player) : player.getInventory();
            if (inv != player.getInventory() && p.getSlot() >= 0 && p.getSlot() < inv.getContainerSize()) {
                inv.setItem(p.getSlot(), p.getItem().copy());
            }
        } else if (client != null && client.containerId == p.getContainerId()
                && p.getSlot() >= 0 && p.getSlot() < client.slots.size()) {
            client.setItem(p.getSlot(), p.getStateId(), p.getItem().copy());
        }
    }
}
