package com.example.datacenter;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.moneyintegration.MoneyLedger;
import com.example.datacenter.wallet.UsdLedger;
import com.example.datacenter.wallet.Wallet;
import com.example.datacenter.wallet.WalletOwners;

import java.lang.reflect.Field;
import java.util.UUID;

import money.api.MoneyAPI;

import org.junit.jupiter.api.Test;

class IntegrationTest extends TestHost {

    @Test
    void withMoneyLoadedWalletUsdLivesInMoneyAccounts() throws Exception {
        Field field = Wallet.class.getDeclaredField("ledger");
        field.setAccessible(true);
        UsdLedger previous = (UsdLedger) field.get(null);
        String mods = System.getProperty("standin.mods");
        try {
            System.setProperty("standin.mods", mods + ",money");
            Wallet.setLedger(new MoneyLedger()); // what DataCenterMod's constructor does when money is loaded
            UUID key = WalletOwners.keyFor(LEVEL, PLAYER.getUUID());
            long before = MoneyAPI.getBalance(SERVER, key);
            command("addusd Dev 3", 2);
            assertEquals(before + 300, MoneyAPI.getBalance(SERVER, key));
            assertEquals(MoneyAPI.getBalance(SERVER, key), Wallet.of(PLAYER).getUsdCents());
        } finally {
            Wallet.setLedger(previous);
            System.setProperty("standin.mods", mods);
        }
    }
}
