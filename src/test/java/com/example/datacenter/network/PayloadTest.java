/*
 * Sends client-to-server payloads through PacketDistributor and ticks the host so the server
 * handles them. Each test then checks the resulting menu, shop receipt, inventory or client-side
 * MiningEra state. The wallet shop opened by OpenWalletPayload is remote: it refuses coin sells,
 * item sells and reorder menus that a ShopMenu opened from a placed shop block allows. A joining
 * player's client must receive the world start date and calendar pace. Every test undoes its
 * changes in finally, by closing the container, clearing the slot, restoring the balance or
 * removing the added player.
 */
package com.example.datacenter.network;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.client.screen.ShopReceipt;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.shop.ShopMenu;

import java.time.LocalDate;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class PayloadTest extends TestHost {

    @Test
    void walletOpensAnywhereAndCoinSellsAreRefusedBackToTheClient() {
        try {
            // The wallet opens with no block in reach, so both the server and client menus are
            // remote.
            PacketDistributor.sendToServer(new OpenWalletPayload());
            HOST.tick(1);
            ShopMenu wallet = assertInstanceOf(ShopMenu.class, PLAYER.containerMenu);
            assertTrue(wallet.isRemote());
            assertTrue(((ShopMenu) PLAYER.getClientMenu()).isRemote());

            PacketDistributor.sendToServer(new SellCoinPayload());
            HOST.tick(2);
            // After two ticks, the refusal has reached the client as the current shop receipt
            // text.
            assertEquals("Coins are sold at a Trading Terminal.", ShopReceipt.current());
        } finally {
            PLAYER.closeContainer();
        }
    }

    @Test
    void aJoiningPlayersClientIsSentTheWorldStartAndCalendarPace() {
        // Wrong values go into the client mirror first, so matching values after the join can only
        // come from what the server sent.
        MiningEra.setServerStart(LocalDate.of(2000, 1, 1)); // a stale client copy
        MiningEra.setServerPace(99);
        ServerPlayer second = HOST.addPlayer("Joiner");
        try {
            HOST.tick(1);
            assertEquals(MiningEra.startDate(LEVEL), MiningEra.startDate(Minecraft.getInstance().level));
            assertEquals(MiningEra.configuredFictionalDaysPerMcDay(), MiningEra.fictionalDaysPerMcDay());
        } finally {
            HOST.removePlayer(second);
        }
    }

    @Test
    void theRemoteWalletShopNeitherBuysItemsNorOpensReorders() {
        // A sellable item goes into a free slot, and the starting USD balance is kept so finally
        // can restore it.
        int slot = PLAYER.getInventory().getFreeSlot();
        long usd = com.example.datacenter.wallet.Wallet.of(PLAYER).getUsdCents();
        PLAYER.getInventory().setItem(slot, new net.minecraft.world.item.ItemStack(com.example.datacenter.registry.ModItems.AMP_PISTON_ATHLON_64_3500PLUS.get()));
        try {
            PacketDistributor.sendToServer(new OpenWalletPayload());
            HOST.tick(1);
            // While the remote wallet is open, neither the sell nor the reorder request takes
            // effect: the item stays and the menu stays a ShopMenu.
            PacketDistributor.sendToServer(new SellItemPayload(slot));
            PacketDistributor.sendToServer(new OpenReorderMenuPayload());
            HOST.tick(2);
            assertFalse(PLAYER.getInventory().getItem(slot).isEmpty(), "nothing is sold from the wallet");
            assertInstanceOf(ShopMenu.class, PLAYER.containerMenu);

            net.minecraft.core.BlockPos pos = area();
            place(com.example.datacenter.registry.ModBlocks.SHOP_ITEM.get(), pos);
            PLAYER.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.EMPTY);
            // Using a placed shop block with an empty hand opens a non-remote ShopMenu, where the
            // same two payloads sell the item and open a ReorderMenu.
            use(pos, net.minecraft.world.item.ItemStack.EMPTY);
            assertFalse(assertInstanceOf(ShopMenu.class, PLAYER.containerMenu).isRemote());
            PacketDistributor.sendToServer(new SellItemPayload(slot));
            PacketDistributor.sendToServer(new OpenReorderMenuPayload());
            HOST.tick(2);
            assertTrue(PLAYER.getInventory().getItem(slot).isEmpty(), "a placed shop buys it");
            assertInstanceOf(com.example.datacenter.shop.ReorderMenu.class, PLAYER.containerMenu);
        } finally {
            PLAYER.getInventory().setItem(slot, net.minecraft.world.item.ItemStack.EMPTY);
            PLAYER.closeContainer();
            // Spends whatever the sale added above the recorded balance, so the wallet ends where
            // it started.
            com.example.datacenter.wallet.Wallet.of(PLAYER).trySpendUsdCents(com.example.datacenter.wallet.Wallet.of(PLAYER).getUsdCents() - usd);
        }
    }
}
