package com.example.datacenter.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Pushes player-inventory slots to the client right away. A shop menu has no item slots, so the
 * normal menu sync would not show bought or sold items until the menu closes. Container id −2
 * makes the client write the stack straight into its inventory slot.
 */
public final class InventorySync {

    /** The container id that addresses the player's own inventory by inventory slot index. */
    private static final int PLAYER_INVENTORY = -2;

    private InventorySync() {
    }

    /** Sends one player-inventory slot as it is now. */
    public static void sendSlot(ServerPlayer sp, int inventorySlot) {
        Inventory inv = sp.getInventory();
        if (inventorySlot < 0 || inventorySlot >= inv.getContainerSize()) return;
        sp.connection.send(new ClientboundContainerSetSlotPacket(PLAYER_INVENTORY, 0, inventorySlot,
                inv.getItem(inventorySlot).copy()));
    }

    /** Copies of every slot, to compare against after a change. */
    public static List<ItemStack> snapshot(Inventory inv) {
        List<ItemStack> out = new ArrayList<>(inv.getContainerSize());
        for (int i = 0; i < inv.getContainerSize(); i++) out.add(inv.getItem(i).copy());
        return out;
    }

    /** Sends only the slots that differ from {@code before} (as taken by {@link #snapshot}). */
    public static void sendChanged(ServerPlayer sp, List<ItemStack> before) {
        Inventory inv = sp.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack old = i < before.size() ? before.get(i) : ItemStack.EMPTY;
            if (!ItemStack.matches(old, inv.getItem(i))) sendSlot(sp, i);
        }
    }
}
