package com.example.datacenter.bank;

import com.example.datacenter.mining.MiningEra;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The bank behind the Bank Terminal: a savings account per wallet key, kept apart from the wallet
 * (machines never bill it), which earns {@link #ANNUAL_INTEREST} a fictional year, credited once
 * per fictional day with fractions of a cent carried. The terminal also turns wallet USD into
 * payment vouchers of {@link #VOUCHER_CENTS} each and back. Saved with the world.
 */
public final class Bank extends SavedData {

    private static final String NAME = "datacenter_bank";

    /** Interest on savings per fictional year. */
    public static final double ANNUAL_INTEREST = 0.02;
    /** What one payment voucher is worth, in cents. */
    public static final long VOUCHER_CENTS = 100_000L;
    /** Ticks between date checks. */
    private static final int CHECK_INTERVAL = 20;

    private static final class Account {
        long cents;
        /** Interest earned but not yet a whole cent. */
        double carry;
    }

    private final Map<UUID, Account> accounts = new HashMap<>();
    /** The last fictional day interest was paid for, as an epoch day; MIN_VALUE before the first. */
    private long lastDay = Long.MIN_VALUE;

    private Bank() {
    }

    public static Bank get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Bank::new, Bank::load, null), NAME);
    }

    /** Pays each day's interest once the fictional date has moved on. */
    public static void tick(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        if (overworld == null || server.getTickCount() % CHECK_INTERVAL != 0) return;
        get(server).payInterest(MiningEra.currentDate(overworld));
    }

    private void payInterest(LocalDate today) {
        long day = today.toEpochDay();
        if (lastDay == Long.MIN_VALUE || day < lastDay) {
            // First look at this world, or the calendar was set back: start counting from today.
            lastDay = day;
            setDirty();
            return;
        }
        long days = day - lastDay;
        if (days <= 0) return;
        lastDay = day;
        double rate = Math.pow(1.0 + ANNUAL_INTEREST, days / 365.0) - 1.0;
        for (Account account : accounts.values()) {
            account.carry += account.cents * rate;
            long whole = (long) Math.floor(account.carry);
            account.cents += whole;
            account.carry -= whole;
        }
        setDirty();
    }

    /** Savings of one wallet key, in cents. */
    public long savings(UUID key) {
        Account account = accounts.get(key);
        return account == null ? 0 : account.cents;
    }

    public void deposit(UUID key, long cents) {
        if (cents <= 0) return;
        accounts.computeIfAbsent(key, k -> new Account()).cents += cents;
        setDirty();
    }

    /** Takes {@code cents} out of savings; false (and nothing taken) when they don't cover it. */
    public boolean withdraw(UUID key, long cents) {
        Account account = accounts.get(key);
        if (cents <= 0 || account == null || account.cents < cents) return false;
        account.cents -= cents;
        setDirty();
        return true;
    }

    private static Bank load(CompoundTag tag, HolderLookup.Provider registries) {
        Bank bank = new Bank();
        bank.lastDay = tag.contains("lastDay") ? tag.getLong("lastDay") : Long.MIN_VALUE;
        for (Tag t : tag.getList("accounts", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) t;
            Account account = new Account();
            account.cents = Math.max(0, e.getLong("cents"));
            account.carry = e.getDouble("carry");
            bank.accounts.put(e.getUUID("owner"), account);
        }
        return bank;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        if (lastDay != Long.MIN_VALUE) tag.putLong("lastDay", lastDay);
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Account> e : accounts.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.putUUID("owner", e.getKey());
            c.putLong("cents", e.getValue().cents);
            c.putDouble("carry", e.getValue().carry);
            list.add(c);
        }
        tag.put("accounts", list);
        return tag;
    }
}
