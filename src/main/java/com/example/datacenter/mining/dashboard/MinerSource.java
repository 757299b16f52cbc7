package com.example.datacenter.mining.dashboard;

import com.example.datacenter.wallet.MachineOwner;

import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Un {@code BlockEntity} que reporta mineros al dashboard.
 */
public interface MinerSource {
    /** Dueño de esta fuente. */
    MachineOwner getOwner();

    /** Reporta sus mineros al colector. */
    void collectMiners(MinerCollector collector);

    /**
     * Assumes every implementer is a BlockEntity. Otherwise the cast throws ClassCastException.
     */
    default BlockEntity asBlockEntity() {
        return (BlockEntity) this;
    }
}
