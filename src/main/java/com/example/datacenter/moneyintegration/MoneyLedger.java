package com.example.datacenter.moneyintegration;

import com.example.datacenter.wallet.UsdLedger;

import java.util.UUID;

import money.api.MoneyAPI;

import net.minecraft.server.MinecraftServer;

/**
 * Keeps wallet USD in Money accounts, one per wallet key. Only constructed when the Money mod is
 * loaded.
 */
public class MoneyLedger implements UsdLedger {

    public MoneyLedger() {}

    @Override
    public void deposit(MinecraftServer server, UUID owner, long cents) {
        if (cents > 0) {
            MoneyAPI.pay(server, owner, cents);
        } else if (cents < 0) {
            // A negative deposit is a debit; an account that can't cover it is left as it is.
            MoneyAPI.charge(server, owner, -cents);
        }
    }

    @Override
    public long balance(MinecraftServer server, UUID owner) {
        return MoneyAPI.getBalance(server, owner);
    }

    @Override
    public boolean withdraw(MinecraftServer server, UUID owner, long cents) {
        return cents <= 0 || MoneyAPI.charge(server, owner, cents);
    }
}
