package com.example.datacenter.api;

import com.example.datacenter.wallet.MachineOwner;
import com.example.datacenter.wallet.WalletOwners;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Владелец блока: uuid и ник игрока. Аккаунт кошелька выводится из uuid
 * и мира через {@code WalletOwners.keyFor}.
 */
public final class BlockOwner {

    private final MachineOwner owner = new MachineOwner();

    /**
     * Package-private, so owners come only from DataCenterApi.newOwner().
     */
    BlockOwner() {
    }

    /**
     * Exposes the wrapped owner inside the package so NetLink can be built on it.
     */
    MachineOwner handle() {
        return owner;
    }

    /** Ставит хозяина из игрока, который поставил блок. */
    public void setFrom(@Nullable LivingEntity placer) {
        owner.setFrom(placer);
    }

    /** Ставит хозяина явно. */
    public void set(UUID player, String name) {
        owner.set(player, name);
    }

    @Nullable
    public UUID playerId() {
        return owner.id();
    }

    /** Ник хозяина для отображения. */
    public String name() {
        return owner.ownerName();
    }

    /** Серверный аккаунт кошелька хозяина или {@code null}, если хозяина нет. */
    @Nullable
    public UUID account(ServerLevel level) {
        // With no owner, this returns null without asking WalletOwners for a key.
        UUID player = owner.id();
        return player == null ? null : WalletOwners.keyFor(level, player);
    }

    /** Может ли игрок управлять машиной. */
    public boolean mayControl(ServerLevel level, Player player) {
        return owner.mayControl(level, player);
    }

    /**
     * Назначает игрока хозяином, только если хозяина ещё нет.
     *
     * @return true, если игрок назначен хозяином
     */
    public boolean claimIfUnowned(Player player) {
        return owner.claimIfUnowned(player);
    }

    /**
     * Writes into the caller's tag. The load method below reads the same tag back.
     */
    public void save(CompoundTag tag) {
        owner.save(tag);
    }

    public void load(CompoundTag tag) {
        owner.load(tag);
    }
}
