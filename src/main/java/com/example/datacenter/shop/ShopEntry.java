package com.example.datacenter.shop;

import com.example.datacenter.ConfigSync;
import com.example.datacenter.catalog.PartPacks;

import java.time.LocalDate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The accessors below apply pack overrides, but the record's equals and hashCode use the stored
 * components.
 */
public record ShopEntry(ShopCategory category,
                        Supplier<ItemStack> stackFactory,
                        long priceUsdCents,
                        LocalDate releaseDate,
                         ResourceLocation partId) {

    public ShopEntry(ShopCategory category, Supplier<ItemStack> stackFactory, long priceUsdCents, LocalDate releaseDate) {
        // A null part id marks a line that findEntryFor(Item) can match.
        this(category, stackFactory, priceUsdCents, releaseDate, null);
    }

    /** Pack-adjusted price. */
    public long priceUsdCents() {
        PartPacks.Override o = PartPacks.overrideOf(this);
        // Each override field replaces only its own value; a null field keeps the registered one.
        return o != null && o.price() != null ? o.price().longValue() : priceUsdCents;
    }

    /** Pack-adjusted date. */
    public LocalDate releaseDate() {
        PartPacks.Override o = PartPacks.overrideOf(this);
        return o != null && o.date() != null ? o.date() : releaseDate;
    }

    /** The price as registered, ignoring pack overrides. */
    public long basePriceUsdCents() {
        return priceUsdCents;
    }

    /** The release date as registered, ignoring pack overrides. */
    public LocalDate baseReleaseDate() {
        return releaseDate;
    }

    /** Whether the line is released on this date and no shop window holds it back yet. */
    public boolean releasedOn(LocalDate today) {
        // Lines that open from the world's start count as released regardless of their date.
        return (!today.isBefore(releaseDate()) || ShopCatalog.fromWorldStart(this))
                && !ShopWindows.notYet(this, today);
    }

    /** Whether this entry is on sale on the given date. */
    public boolean isAvailableOn(LocalDate today) {
        // Release and discontinuation gates run before any category rule.
        if (!releasedOn(today)) return false;
        if (ShopWindows.discontinued(this, today)) return false;
        // Prebuilt lines delegate entirely to PrebuiltServers once released.
        if (category == ShopCategory.PREBUILT) return PrebuiltServers.onSale(this, today);
        // Used stock lists from a year after the release date.
        if (category == ShopCategory.USED) return !today.isBefore(releaseDate().plusYears(1));
        // Used-market categories sell new only for the configured number of years.
        if (UsedMarket.ELIGIBLE.contains(category) && !UsedMarket.ALWAYS_NEW.contains(category)) {
            // With a 2018-01-01 release and newStockYears 3, new stock sells through 2020-12-31.
            return today.isBefore(releaseDate().plusYears(ConfigSync.newStockYears()));
        }
        return true;
    }

    /** A fresh stack of this entry. */
    public ItemStack createStack() {
        // Calls the factory on every call; callers get a fresh stack.
        return stackFactory.get();
    }
}
