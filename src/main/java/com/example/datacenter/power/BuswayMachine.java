/*
 * Declares what a machine must expose to join a bus group: its own energy buffer, its family,
 * position, level and removal state. Optional battery and shortage hooks default to a non-battery
 * that has never been short.
 */
package com.example.datacenter.power;

import com.example.datacenter.wallet.OwnedMachine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.energy.EnergyStorage;

/**
 * 接进共享总线的机器：提供自己的能量缓冲，相邻的同宿主机器组成一组共享能量。
 */
public interface BuswayMachine extends OwnedMachine {

    /**
     * 设备家族。
     */
    enum Family {
        /** ASIC 矿机。 */
        ASIC,
        /** 机柜。 */
        RACK
    }

    /** 这台机器的能量缓冲。 */
    EnergyStorage getEnergyStorage();

    /** 这台机器的设备家族。 */
    Family busFamily();

    /** 这台机器是不是组里的储能体（池有余量时充电，池里不够时放电供电）。 */
    default boolean isBattery() {
        // By default a machine is a consumer that registers lack and takes shares.
        return false;
    }

    /**
     * 这台机器最近一次缺电的 tick，用于判定 {@link PowerReason}；默认值极早，即从未缺电。
     */
    default long lastShortTick() {
        // Halving Long.MIN_VALUE lets reasonOf compute now minus this value without overflowing.
        return Long.MIN_VALUE / 2;
    }

    Level getLevel();

    BlockPos getBlockPos();

    boolean isRemoved();
}
