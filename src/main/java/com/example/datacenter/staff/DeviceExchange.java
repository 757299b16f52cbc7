package com.example.datacenter.staff;

import com.example.datacenter.machine.PrebuiltMachine;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopEntry;
import com.example.datacenter.shop.ShopPricing;

import java.util.Optional;
import java.util.OptionalLong;

import net.minecraft.server.level.ServerLevel;

/**
 * Looks up what a prebuilt machine currently costs in the shop.
 */
public final class DeviceExchange {

    private DeviceExchange() {}

    /**
     * The current shop price of this machine's item, or empty if the shop has no entry for it.
     */
    public static OptionalLong shopPriceCents(ServerLevel level, PrebuiltMachine device) {
        // The price is looked up through the machine's item, so machines with the same item share
        // a price; it is read fresh on every call.
        Optional<ShopEntry> entry = ShopCatalog.findEntryFor(device.deviceItem());
        if (entry.isEmpty()) return OptionalLong.empty();
        return OptionalLong.of(ShopPricing.currentPriceUsdCents(entry.get(), level));
    }
}
