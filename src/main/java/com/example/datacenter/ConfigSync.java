package com.example.datacenter;

/**
 * Client-side view of the server's balance values ({@link Values}). The accessors
 * here return the server's value once one has been set.
 *
 * <p>Before anything arrives every accessor falls straight through to the local
 * {@code Config} value.
 */
public final class ConfigSync {
    /**
     * The server-controlled economy/catalog values: price balance (sell-back,
     * depreciation, floor, multiplier) plus the crafted/arcade catalog inputs and
     * the blueprint and grade factors.
     */
    public record Values(double sellBackFactor, double annualDepreciation, double usedFloor,
                         double priceMultiplier, int newStockYears, boolean arcadeCatalog,
                         java.util.List<String> craftedCategories, double blueprintPriceFactor,
                         double gradePowerFactorSelect, double gradePowerFactorPrime,
                         double blueprintLaunchPremium, double blueprintPremiumHalfLifeDays) {
        /**
         * Stores an unmodifiable copy, so later changes to the caller's list do not reach the
         * synced values. List.copyOf throws on a null list or null entries.
         */
        public Values {
            craftedCategories = java.util.List.copyOf(craftedCategories);
        }

        /**
         * Snapshot of the local config in the same shape as the server's values.
         */
        public static Values local() {
            return new Values(Config.SELL_BACK_FACTOR.get(), Config.ANNUAL_DEPRECIATION.get(),
                    Config.USED_FLOOR.get(), Config.PRICE_MULTIPLIER.get(), Config.NEW_STOCK_YEARS.get(),
                    Config.ARCADE_CATALOG.get(), java.util.List.copyOf(Config.CRAFTED_CATEGORIES.get()),
                    Config.BLUEPRINT_PRICE_FACTOR.get(), Config.GRADE_POWER_FACTOR_SELECT.get(),
                    Config.GRADE_POWER_FACTOR_PRIME.get(), Config.BLUEPRINT_LAUNCH_PREMIUM.get(),
                    Config.BLUEPRINT_PREMIUM_HALF_LIFE_DAYS.get());
        }
    }

    /**
     * Written by set/clear and read by the accessors on other threads; volatile makes a newly
     * stored instance visible to them.
     */
    private static volatile Values synced;

    private ConfigSync() {
    }

    /** Stores the server's values. */
    public static void set(Values values) {
        synced = values;
    }

    /** Forgets the synced values, so the local config is used again. */
    public static void clear() {
        synced = null;
    }

    /** True once values have arrived from a server. */
    public static boolean isSynced() {
        return synced != null;
    }

    /** Sell-back factor; the server's value, else the local config. */
    public static double sellBackFactor() {
        // Each accessor reads the field once into a local. A clear() between the null check and
        // the use cannot then cause a NullPointerException, and all parts of one call come from
        // the same Values.
        Values v = synced;
        return v != null ? v.sellBackFactor() : Config.SELL_BACK_FACTOR.get();
    }

    /** Yearly depreciation; the server's value, else the local config. */
    public static double annualDepreciation() {
        Values v = synced;
        return v != null ? v.annualDepreciation() : Config.ANNUAL_DEPRECIATION.get();
    }

    /** Used-value floor; the server's value, else the local config. */
    public static double usedFloor() {
        Values v = synced;
        return v != null ? v.usedFloor() : Config.USED_FLOOR.get();
    }

    /** Price multiplier; the server's value, else the local config. */
    public static double priceMultiplier() {
        Values v = synced;
        return v != null ? v.priceMultiplier() : Config.PRICE_MULTIPLIER.get();
    }

    /** New-stock years; the server's value, else the local config. */
    public static int newStockYears() {
        Values v = synced;
        return v != null ? v.newStockYears() : Config.NEW_STOCK_YEARS.get();
    }

    /** Arcade catalog switch; the server's value, else the local config. */
    public static boolean arcadeCatalog() {
        Values v = synced;
        return v != null ? v.arcadeCatalog() : Config.ARCADE_CATALOG.get();
    }

    /** The crafted categories list; the server's value, else the local config. */
    public static java.util.List<? extends String> craftedCategories() {
        Values v = synced;
        return v != null ? v.craftedCategories() : Config.CRAFTED_CATEGORIES.get();
    }

    /** The blueprint price factor; the server's value, else the local config. */
    public static double blueprintPriceFactor() {
        Values v = synced;
        return v != null ? v.blueprintPriceFactor() : Config.BLUEPRINT_PRICE_FACTOR.get();
    }

    /** Blueprint launch premium; the server's value, else the local config. */
    public static double blueprintLaunchPremium() {
        Values v = synced;
        return v != null ? v.blueprintLaunchPremium() : Config.BLUEPRINT_LAUNCH_PREMIUM.get();
    }

    /** Blueprint-premium half-life in days; the server's value, else the local config. */
    public static double blueprintPremiumHalfLifeDays() {
        Values v = synced;
        return v != null ? v.blueprintPremiumHalfLifeDays() : Config.BLUEPRINT_PREMIUM_HALF_LIFE_DAYS.get();
    }

    /** Select-grade power factor; the server's value, else the local config. */
    public static double gradePowerFactorSelect() {
        Values v = synced;
        return v != null ? v.gradePowerFactorSelect() : Config.GRADE_POWER_FACTOR_SELECT.get();
    }

    /** Prime-grade power factor; the server's value, else the local config. */
    public static double gradePowerFactorPrime() {
        Values v = synced;
        return v != null ? v.gradePowerFactorPrime() : Config.GRADE_POWER_FACTOR_PRIME.get();
    }
}
