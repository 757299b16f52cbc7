package com.example.datacenter.wallet;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Where bound wallets keep their USD when another mod holds the money (see
 * {@link Wallet#setLedger}). {@code owner} is the wallet key: a player's UUID or a team id.
 * Amounts are in cents.
 */
public interface UsdLedger {

    void deposit(MinecraftServer server, UUID owner, long cents);

    long balance(MinecraftServer server, UUID owner);

    /** Takes {@code cents} if the balance covers it; {@code false} leaves the balance unchanged. */
    boolean withdraw(MinecraftServer server, UUID owner, long cents);
}
