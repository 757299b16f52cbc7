package com.example.datacenter.shop;

import com.example.datacenter.registry.ModDataComponents;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.world.item.ItemStack;

/**
 * The used market: a separate {@link ShopCategory#USED} section in the shop.
 *
 * <p>Every catalog entry in an {@link #ELIGIBLE} category gets a used twin with the same price
 * and release date. Each used stack is the new item marked with {@link ModDataComponents#REFURBISHED}
 * and, if damageable, worn to {@link #MIN_REMAINING}-{@link #MAX_REMAINING} of its durability.
 */
public final class UsedMarket {
    private UsedMarket() {
    }

    /** Categories that get a used twin. */
    public static final Set<ShopCategory> ELIGIBLE = EnumSet.of(
            ShopCategory.CPU_AMD, ShopCategory.CPU_INTEL, ShopCategory.CPU_SERVER,
            ShopCategory.GPU_NVIDIA, ShopCategory.GPU_AMD, ShopCategory.GPU_DATACENTER, ShopCategory.GPU_MINING,
            ShopCategory.RAM, ShopCategory.PSU, ShopCategory.MAINBOARD,
            ShopCategory.MAINBOARD_MINING, ShopCategory.STORAGE, ShopCategory.FAN);

    /** Categories priced like new stock that never fall below the used floor. */
    public static final Set<ShopCategory> ALWAYS_NEW = EnumSet.of(ShopCategory.FAN);

    /** Years after release before a used listing opens. */
    public static final int YEARS_UNTIL_USED = 1;

    /** Each used stack's remaining condition band: 40-65% (rolled per created stack). */
    public static final float MIN_REMAINING = 0.4f;
    public static final float MAX_REMAINING = 0.65f;

    /** Builds one used listing per eligible entry and registers it. */
    public static void registerAll() {
        // Iterates a snapshot, so entries registered during the loop are not revisited. The twins
        // are USED, which is not in ELIGIBLE anyway.
        List<ShopEntry> base = List.copyOf(ShopCatalog.entries());
        for (ShopEntry e : base) {
            if (!ELIGIBLE.contains(e.category())) continue;
            ShopCatalog.register(usedTwin(e));
        }
    }

    /** A {@link ShopCategory#USED} listing of {@code fresh}'s model, with the same list price and
     *  release date; each created stack is a {@link #usedCopy} of the new one. */
    public static ShopEntry usedTwin(ShopEntry fresh) {
        // The supplier calls usedCopy for every stack created, so each one gets its own wear roll.
        return new ShopEntry(ShopCategory.USED, () -> usedCopy(fresh.createStack()), fresh.priceUsdCents(), fresh.releaseDate());
    }

    /** Copies {@code fresh} as secondhand: damageable items get a random wear roll, and every
     *  non-empty stack is marked refurbished. */
    public static ItemStack usedCopy(ItemStack fresh) {
        ItemStack s = fresh.copy();
        if (s.isDamageableItem() && s.getMaxDamage() > 0) {
            // The roll falls between 0.4 and 0.65 of durability remaining.
            float remaining = MIN_REMAINING + ThreadLocalRandom.current().nextFloat() * (MAX_REMAINING - MIN_REMAINING);
            // For example, max damage 1,000 with 0.5 remaining gives a damage value of 500.
            s.setDamageValue(Math.round(s.getMaxDamage() * (1f - remaining)));
            // The mark makes conditionFactor halve the trade-in value on resale.
            s.set(ModDataComponents.REFURBISHED.get(), 1);
        } else if (!s.isEmpty()) {
            // Non-damageable items are only marked refurbished.
            s.set(ModDataComponents.REFURBISHED.get(), 1);
        }
        return s;
    }
}
