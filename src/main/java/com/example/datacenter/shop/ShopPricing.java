package com.example.datacenter.shop;

import com.example.datacenter.ConfigSync;
import com.example.datacenter.component.ComponentCondition;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModDataComponents;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

/**
 * Price math for the shop: depreciation of each model's list price, the used-goods discount,
 * scarcity and the sell-back value of returned stacks, all in USD cents.
 */
public final class ShopPricing {
    /* ---- Pricing knobs (defaults) ------------------------------------------------------------
     * The live values are read through ConfigSync; these constants are the defaults.          */
    /** Default annual new-hardware price fall. */
    public static final double DEFAULT_ANNUAL_DEPRECIATION = 0.30;
    /** Default floor factor for used and always-new prices. */
    public static final double DEFAULT_USED_FLOOR = 0.02;
    /** Default stock period for new hardware, in years. */
    public static final int DEFAULT_NEW_STOCK_YEARS = 3;
    /** Share of the depreciated price a used listing costs. */
    public static final double USED_MARKET_FACTOR = 0.55;

    /** Categories kept at list price instead of being depreciated. */
    public static final Set<ShopCategory> FIXED_LIST_PRICE = EnumSet.of(
            ShopCategory.INFRASTRUCTURE);

    /* ---- Sell-back knobs --------------------------------------------------------------------
     * The trade-in rate is read through ConfigSync; the default below is its initial value. */
    /** Default "returned to shop" factor. */
    public static final double DEFAULT_SELL_BACK_FACTOR = 0.80;
    /** Refurbished parts return at half their effective value. */
    public static final double REFURBISHED_SELL_BACK_FACTOR = 0.50;

    private ShopPricing() {
    }

    /** Fraction of a part's value the shop pays for returns (the "Trade-In Rate") — read through
     *  {@link ConfigSync}. */
    public static double sellBackFactor() { return ConfigSync.sellBackFactor(); }

    /** Current USD price of a catalog entry on the given world's timeline. */
    public static long currentPriceUsdCents(ShopEntry entry, Level level) {
        // Prebuilt entries take their own pricing path, with no depreciation, scarcity or config
        // multiplier here.
        if (entry.category() == ShopCategory.PREBUILT) {
            return PrebuiltServers.priceUsdCents(entry, level);
        }
        LocalDate today = MiningEra.currentDate(level);
        // depreciation runs from the entry's release date; scarcity then scales the result
        double years = Math.max(0, ChronoUnit.DAYS.between(entry.releaseDate(), today) / 365.25);
        double dep = Math.pow(1.0 - ConfigSync.annualDepreciation(), years); // decay factor
        double factor;
        // USED is checked before the fixed and always-new sets, so a used listing always gets the
        // used share.
        if (entry.category() == ShopCategory.USED) {
            // used goods take a share of the depreciated price, never below the used floor
            factor = Math.max(ConfigSync.usedFloor(), dep * USED_MARKET_FACTOR);
        } else if (FIXED_LIST_PRICE.contains(entry.category())) {
            factor = 1.0; // list price, no depreciation
        } else if (UsedMarket.ALWAYS_NEW.contains(entry.category())) {
            // always-new categories depreciate but stay above the used floor
            factor = Math.max(ConfigSync.usedFloor(), dep);
        } else {
            factor = dep;
        }
        double mult = factor;
        // non-vendor entries pick up the scarcity multiplier
        if (!entry.category().isVendor()) {
            mult *= Scarcity.multiplier(Scarcity.pricingCategory(entry), today);
        }
        mult *= ConfigSync.priceMultiplier(); // config-wide price multiplier
        // A list price of 50,000 cents at 0.2695 gives 13,475. The result never falls below 1
        // cent.
        long usd = Math.max(1, Math.round(entry.priceUsdCents() * mult));
        // early and used server listings have their own used pricing
        if (entry.category() == ShopCategory.USED && EarlyServers.contains(entry)) {
            return EarlyServers.usedPriceUsdCents(entry, level, usd);
        }
        if (entry.category() == ShopCategory.USED && UsedServers.contains(entry)) {
            return UsedServers.usedPriceUsdCents(usd, level);
        }
        return usd;
    }

    /** The live {@link Scarcity} multiplier for this entry, or {@code 1.0} for vendor and prebuilt
     *  entries, which scarcity never touches. */
    public static double scarcityMultiplier(ShopEntry entry, Level level) {
        // This mirrors currentPriceUsdCents, which skips scarcity for vendor entries and returns
        // before scarcity for prebuilt ones.
        if (entry.category().isVendor() || entry.category() == ShopCategory.PREBUILT) return 1.0;
        return Scarcity.multiplier(Scarcity.pricingCategory(entry), MiningEra.currentDate(level));
    }

    /** USD cents the shop pays for a returned {@code stack}: the stack's own trade-in value plus
     *  the value of its installed components. */
    public static long sellBackPriceUsdCents(ShopEntry entry, ItemStack stack, Level level) {
        return itemOnlySellBack(entry, stack, level) + installedComponentsValue(stack, level);
    }

    /** A stack's own trade-in value, EXCLUDING installed components (the recursion stops here). */
    private static long itemOnlySellBack(ShopEntry entry, ItemStack stack, Level level) {
        double condition = conditionFactor(stack); // damaged or refurbished items net less
        // With a current price of 49,000, a factor of 0.8 and condition 0.5, this gives 19,600.
        // The cap of 50,000 at a 100,000 list price leaves 19,600.
        long calendar = Math.round(currentPriceUsdCents(entry, level) * sellBackFactor() * condition);
        long cap = Math.round(entry.priceUsdCents() * condition); // never above the list price
        // a recorded purchase price also caps the payout
        int paid = stack.getOrDefault(ModDataComponents.PAID_CENTS.get(), 0);
        // A PAID_CENTS of 0, or none recorded, leaves the list-price caps alone. With paid 30,000,
        // the example above falls to 12,000.
        if (paid > 0) {
            calendar = Math.min(calendar, Math.round(paid * sellBackFactor() * condition));
            cap = Math.min(cap, Math.round(paid * condition));
        }
        return Math.min(calendar, cap);
    }

    /**
     * Sellable value of everything in the stack's CONTAINER component: each priced part at its own
     * trade-in value, times its count.
     */
    public static long installedComponentsValue(ItemStack stack, Level level) {
        long total = 0;
        ItemContainerContents contents = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        // Empty slots and unpriced parts add 0.
        for (int i = 0; i < contents.getSlots(); i++) {
            ItemStack part = contents.getStackInSlot(i);
            if (part.isEmpty()) continue;
            Optional<ShopEntry> partEntry = ShopCatalog.findSellableEntryFor(part);
            if (partEntry.isEmpty()) continue; // unpriced parts add nothing
            // Each part uses the item-only value, so containers nested inside parts are not
            // counted.
            total += itemOnlySellBack(partEntry.get(), part, level) * part.getCount();
        }
        return total;
    }

    /**
     * Condition scales the trade-in by damage AND refurbishment: linear in remaining durability,
     * and a refurbished part is further scaled by {@link #REFURBISHED_SELL_BACK_FACTOR}.
     * Non-damageable stacks sit at full price unless refurbished.
     */
    public static double conditionFactor(ItemStack stack) {
        if (stack.isDamageableItem() && stack.getMaxDamage() > 0) {
            // 300 damage of 1,000 gives 0.7, and a refurbished part drops to 0.35.
            double f = 1.0 - ((double) stack.getDamageValue() / stack.getMaxDamage());
            if (ComponentCondition.refurbishCount(stack) > 0) f *= REFURBISHED_SELL_BACK_FACTOR;
            return f;
        }
        return ComponentCondition.refurbishCount(stack) > 0
                ? REFURBISHED_SELL_BACK_FACTOR : 1.0;
    }
}
