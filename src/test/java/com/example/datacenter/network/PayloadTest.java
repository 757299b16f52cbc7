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

    @Test
    void aJoiningPlayersClientIsSentTheWorldStartAndCalendarPace() {
        MiningEra.setServerStart(LocalDate.of(2000, 1, 1)); // a stale client copy
        MiningEra.setServerPace(99);
        ServerPlayer second = HOST.addPlayer("X1Joiner");
        try {
            HOST.tick(1);
            assertEquals(MiningEra.startDate(LEVEL), MiningEra.startDate(Minecraft.getInstance().level));
            assertEquals(MiningEra.configuredFictionalDaysPerMcDay(), MiningEra.fictionalDaysPerMcDay());
        } finally {
            HOST.removePlayer(second);
        }
    }
}
