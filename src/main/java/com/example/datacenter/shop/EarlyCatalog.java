package com.example.datacenter.shop;

import com.example.datacenter.catalog.PartCatalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;

import net.minecraft.world.item.ItemStack;

/**
 * Early shop products loaded from the JSON catalogue
 * ({@code /datacenter_data/catalog/parts_early.json}). Every catalogued entry is
 * additionally listed as a used twin.
 *
 * <p>{@link #registerAll} runs the {@code early_01} section, {@link #registerParts}
 * the {@code early_02} section; each runs at most once.
 */
public final class EarlyCatalog {

    private static final java.util.List<ShopEntry> ENTRIES = new ArrayList<>();
    /**
     * Identity-based, so contains only matches the exact instances recorded here, never an equal
     * entry built elsewhere.
     */
    private static final java.util.Set<ShopEntry> ALL =
            Collections.newSetFromMap(new IdentityHashMap<>());

    private static boolean processors;
    private static boolean parts;

    private EarlyCatalog() {}

    /** The new entries catalogued so far (without the used twins). */
    public static java.util.List<ShopEntry> entries() {
        return Collections.unmodifiableList(ENTRIES);
    }

    /** Was the entry (new or used twin) recorded by this catalog? */
    public static boolean contains(ShopEntry entry) {
        return ALL.contains(entry);
    }

    private static void add(ShopCategory category, java.util.function.Supplier<ItemStack> stack,
                            long cents, java.time.LocalDate date) {
        var entry = new ShopEntry(category, stack, cents, date);
        ENTRIES.add(entry);
        ALL.add(entry);
        ShopCatalog.register(entry);
    }

    /** Registers the used twins of everything catalogued since {@code from}. */
    private static void usedTwins(int from) {
        // Iterates a snapshot, because anything appended to ENTRIES during the loop would
        // invalidate the subList view.
        for (var entry : java.util.List.copyOf(ENTRIES.subList(from, ENTRIES.size()))) {
            var used = UsedMarket.usedTwin(entry);
            ALL.add(used);
            ShopCatalog.register(used);
        }
    }

    /**
     * Runs the {@code early_01} section of the catalogue and lists the used copies.
     */
    public static void registerAll() {
        if (processors) return;
        // The flag is set before the run, so a repeated call, or one after a failing run, returns
        // at once; a failed section is not retried.
        processors = true;
        // Only entries added from here on get twins; the other section's entries already have
        // theirs.
        int from = ENTRIES.size();
        PartCatalog.shopRun("/datacenter_data/catalog/parts_early.json", "early_01", EarlyCatalog::add);
        usedTwins(from);
    }

    /**
     * Runs the {@code early_02} section of the catalogue and lists the used copies.
     */
    public static void registerParts() {
        if (parts) return;
        parts = true;
        int from = ENTRIES.size();
        PartCatalog.shopRun("/datacenter_data/catalog/parts_early.json", "early_02", EarlyCatalog::add);
        usedTwins(from);
    }
}
