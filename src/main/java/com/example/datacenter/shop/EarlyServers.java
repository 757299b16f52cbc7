package com.example.datacenter.shop;

import com.example.datacenter.ConfigSync;
import com.example.datacenter.DataCenterMod;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModItems;

import java.util.Collections;
import java.util.IdentityHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Complete servers from the 1998–2008 era, new and used.
 *
 * <p>Each model from {@link EarlyServerModels} is listed as a prebuilt server made
 * of shop parts. For each new server a used sibling is listed as well: a copy of
 * the server container whose parts are replaced by used copies.
 */
public final class EarlyServers {

    public static final String NAME_PREFIX = "item.datacenter.server.early.";

    /** Translation key of the used-name prefix. */
    public static final String USED_KEY = NAME_PREFIX + "used";

    private static final java.util.List<ShopEntry> NEW =
            new java.util.ArrayList<>();
    private static final java.util.List<ShopEntry> USED =
            new java.util.ArrayList<>();
    /**
     * Identity-based, so only the instances created here count, not equal entries from elsewhere.
     */
    private static final java.util.Set<ShopEntry> ALL =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /** The model of each entry, for new and used alike. */
    private static final java.util.Map<ShopEntry, EarlyServerModels.Model> MODELS =
            new IdentityHashMap<>();

    private static boolean registered;

    private EarlyServers() {}

    /** Was the entry (new or used) recorded by this registry? */
    public static boolean contains(ShopEntry entry) {
        return ALL.contains(entry);
    }

    /** The new complete servers. */
    public static java.util.List<ShopEntry> newEntries() {
        return Collections.unmodifiableList(NEW);
    }

    /** The used copies, in the same order as {@link #newEntries()}. */
    public static java.util.List<ShopEntry> usedEntries() {
        return Collections.unmodifiableList(USED);
    }

    /** The model of the entry, or null. */
    public static EarlyServerModels.Model model(ShopEntry entry) {
        return MODELS.get(entry);
    }

    /**
     * Registers all complete servers and then their used copies. Must be called
     * after the part catalogs; a part missing from the shop throws.
     */
    public static void registerAll() {
        if (registered) return;
        // Set first: if a missing part throws below, the servers already registered stay and later
        // calls do nothing.
        registered = true;
        for (var model : EarlyServerModels.all()) {
            var parts = new java.util.ArrayList<PrebuiltServers.Part>();
            for (var p : model.parts()) {
                // The first part missing from the shop aborts the whole run; models before it
                // remain registered.
                var part = ShopCatalog.findEntryFor(p.item().get()).orElseThrow(() ->
                        new IllegalStateException("Komplettserver " + model.id()
                                + ": Teil nicht im Shop: " + p.item().get()));
                parts.add(new PrebuiltServers.Part(part, p.count()));
            }
            String key = NAME_PREFIX + model.id();
            var entry = PrebuiltServers.registerListed(parts, model.from(), model.until(),
                    model.listCents(), key, model.name() + " (" + model.form() + ") - %s");
            NEW.add(entry);
            ALL.add(entry);
            MODELS.put(entry, model);
        }

        // Each complete server also as a used item (container copy).
        for (var fresh : java.util.List.copyOf(NEW)) {
            var used = new ShopEntry(ShopCategory.USED,
                    () -> usedCopy(fresh.createStack()),
                    fresh.priceUsdCents(), fresh.releaseDate());
            USED.add(used);
            ALL.add(used);
            // The used copy shares its sibling's model.
            MODELS.put(used, MODELS.get(fresh));
            ShopCatalog.register(used);
        }
        DataCenterMod.LOGGER.info("Shop: {} complete servers of 1998-2008, new and used.", NEW.size());
    }

    // ------------------------------------------------------------------
    // Pricing
    // ------------------------------------------------------------------

    /**
     * Current list price of a complete server: its own list price, depreciated
     * yearly by the configured rate since release, times the configured price
     * multiplier. Never below the current chassis and parts value, and at least 1.
     */
    static long listedPriceUsdCents(ShopEntry entry, java.util.List<PrebuiltServers.Part> parts,
                                    net.minecraft.world.level.Level level) {
        java.time.LocalDate today = MiningEra.currentDate(level);
        // A release date after today counts as 0 years, so prices never rise. Years are
        // fractional: 730.5 days gives 2.0.
        double years = Math.max(0, java.time.temporal.ChronoUnit.DAYS
                .between(entry.releaseDate(), today) / 365.25);
        double depreciated = Math.pow(1 - ConfigSync.annualDepreciation(), years);
        // With depreciation 0.2, 2 years and multiplier 1, 100000 cents becomes 100000 * 0.64 =
        // 64000.
        long listed = Math.round(entry.priceUsdCents() * depreciated * ConfigSync.priceMultiplier());
        // A complete server never costs less than buying chassis and parts separately, and never
        // less than 1 cent.
        return Math.max(1, Math.max(listed, chassisAndParts(parts, level)));
    }

    /**
     * Current price of a used copy: at least the sibling's chassis and parts value
     * at the sell-back factor plus one cent, never below the generic price.
     */
    static long usedPriceUsdCents(ShopEntry used, net.minecraft.world.level.Level level, long generic) {
        // Not one of these used copies: keep the price the caller computed.
        int i = USED.indexOf(used);
        if (i < 0) return generic;
        // Parts value 50000 at factor 0.5 gives a floor of 25001 cents.
        long floor = Math.round(chassisAndParts(PrebuiltServers.parts(NEW.get(i)), level)
                * ShopPricing.sellBackFactor()) + 1;
        return Math.max(generic, floor);
    }

    /** Current chassis price plus the current prices of all parts. */
    static long chassisAndParts(java.util.List<PrebuiltServers.Part> parts,
                                        net.minecraft.world.level.Level level) {
        // Without a shop entry for the chassis only the parts are summed.
        long total = ShopCatalog.findEntryFor(ModItems.SERVER.get())
                .map(e -> ShopPricing.currentPriceUsdCents(e, level)).orElse(0L);
        for (var part : parts) {
            total += ShopPricing.currentPriceUsdCents(part.entry(), level) * part.count();
        }
        return total;
    }

    // ------------------------------------------------------------------
    // Used copy: Container cloned with used parts
    // ------------------------------------------------------------------

    /** Copy of the complete server with used parts and a used name. */
    private static ItemStack usedCopy(ItemStack fresh) {
        // Works on a copy so the new server's stack is left unchanged.
        ItemStack server = fresh.copy();
        ItemContainerContents contents =
                server.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        // Same slot count as the original, so every part keeps its position.
        NonNullList<ItemStack> slots = NonNullList.withSize(contents.getSlots(), ItemStack.EMPTY);
        for (int i = 0; i < contents.getSlots(); i++) {
            ItemStack part = contents.getStackInSlot(i);
            // Empty slots stay empty.
            slots.set(i, part.isEmpty() ? ItemStack.EMPTY : UsedMarket.usedCopy(part));
        }
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(slots));
        // Prefix the name via the translation key, with an English fallback.
        net.minecraft.network.chat.Component name =
                server.getOrDefault(DataComponents.ITEM_NAME, net.minecraft.network.chat.Component.empty());
        server.set(DataComponents.ITEM_NAME,
                net.minecraft.network.chat.Component.translatableWithFallback(
                        USED_KEY, "Used %s", name));
        return server;
    }
}
