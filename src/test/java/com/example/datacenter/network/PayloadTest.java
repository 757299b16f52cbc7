package com.example.datacenter.network;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.client.screen.ShopReceipt;
import com.example.datacenter.shop.ShopMenu;

import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class PayloadTest extends TestHost {

    @Test
    void walletOpensAnywhereAndCoinSellsAreRefusedBackToTheClient() {
        try {
            PacketDistributor.sendToServer(new OpenWalletPayload());
            HOST.tick(1);
            ShopMenu wallet = assertInstanceOf(ShopMenu.class, PLAYER.containerMenu);
            assertTrue(wallet.isRemote());
            assertTrue(((ShopMenu) PLAYER.getClientMenu()).isRemote());

            PacketDistributor.sendToServer(new SellCoinPayload());
            HOST.tick(2);
            assertEquals("Coins are sold at a Trading Terminal.", ShopReceipt.current());
        } finally {
            PLAYER.closeContainer();
        }
    }
}
