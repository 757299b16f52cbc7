package com.example.datacenter.machine;

import net.minecraft.world.item.Item;

/**
 * Macchina con un dispositivo prebuilt soggetto a usura.
 */
public interface PrebuiltMachine {
    /** Usura alla quale il dispositivo è esausto. */
    int WORN_OUT = 1000;

    /** Usura accumulata. */
    int getWear();

    default boolean isWornOut() {
        // Reaching exactly WORN_OUT, 1000, already counts as worn out.
        return getWear() >= WORN_OUT;
    }

    /** Il dispositivo va cambiato. */
    boolean needsExchange();

    /** Sostituisce il dispositivo. */
    void exchangeDevice();

    /** L'item del dispositivo montato. */
    Item deviceItem();
}
