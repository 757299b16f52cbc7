package com.example.datacenter.shop;

import com.example.datacenter.ConfigSync;
import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.BlueprintItem;
import com.example.datacenter.mining.MiningEra;

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The retail catalog. Every entry pairs a shop category with a price in USD cents and a release
 * date; the static lines are joined by the lines of the active part packs.
 */
public final class ShopCatalog {
     /**
      * Registration order fixes each legacy line's index, and so its button id.
      */
     private static final List<ShopEntry> ENTRIES = new ArrayList<>();

    private ShopCatalog() {
    }

    /** Lines behind the {@code arcade_catalog} flag. */
    private static final Set<ShopEntry> ARCADE_ONLY = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * The arcade flag is read on each check, so toggling it needs no re-registration. Membership
     * is by instance, not by record equality.
     */
    public static void registerArcadeOnly(ShopEntry entry) {
        register(entry);
        ARCADE_ONLY.add(entry);
    }

    /**
     * Whether a line is buyable: not hidden by a pack, not behind a disabled flag, not in a
     * crafted category, and for vendor lines only when they make a stack.
     */
    public static boolean isAvailable(ShopEntry entry) {
        if (PartPacks.hidden(entry)) {
            return false;
        }
        if (ARCADE_ONLY.contains(entry) && !ConfigSync.arcadeCatalog()) {
            return false;
        }
        if (crafted(entry.category())) {
            return false;
        }
        // Vendor lines need a non-empty stack.
        return !entry.category().isVendor() || !entry.createStack().isEmpty();
    }

    /**
     * Like {@link #isAvailable(ShopEntry)}, but early lines are only buyable in worlds that start
     * before the crypto era.
     */
    public static boolean isAvailable(ShopEntry entry, Level level) {
        // A null level counts as not early, so early lines are unavailable here. isLicensed treats
        // null differently.
        return isAvailable(entry) && (!early(entry) || earlyCatalogIn(level));
    }

    /** Lines of the early catalogs. */
    public static boolean early(ShopEntry entry) {
        return EarlyCatalog.contains(entry) || EarlyServers.contains(entry);
    }

    public static boolean earlyCatalogIn(Level level) {
        // Strictly before: a world starting exactly at CRYPTO_ERA gets no early lines.
        return level != null && MiningEra.startDate(level).isBefore(MiningEra.CRYPTO_ERA);
    }

    /** Adds a line to the static catalog. */
    public static void register(ShopEntry entry) {
        ENTRIES.add(entry);
    }

     private static final Set<ShopEntry> RETIRED = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Retired lines stay in ENTRIES, so the indexes of later lines do not move; isListed hides
     * them.
     */
    public static void registerRetired(ShopEntry entry) {
        ENTRIES.add(entry);
        RETIRED.add(entry);
    }

    public static boolean retired(ShopEntry entry) {
        return RETIRED.contains(entry);
    }

     private static final Set<ShopEntry> CRYPTO_ERA = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Registers a line that is never on the shelf from the world's start. */
    public static void registerCryptoEra(ShopEntry entry) {
        register(entry);
        CRYPTO_ERA.add(entry);
    }

    /**
     * Lines dated {@link MiningEra#FROM_WORLD_START} are on the shelf from the world's start date,
     * except prebuilt, used and crypto-era lines.
     */
    public static boolean fromWorldStart(ShopEntry entry) {
        // Compares the pack-adjusted date, so an override can move a line in or out of this group.
        return entry.releaseDate().equals(MiningEra.FROM_WORLD_START)
                && entry.category() != ShopCategory.PREBUILT
                && entry.category() != ShopCategory.USED
                && !CRYPTO_ERA.contains(entry);
    }

    /** Catalog line count frozen by {@link #sealLegacy}; -1 until sealed. */
    private static int legacySize = -1;

    static void sealLegacy() {
        // Only the first call freezes the count. Lines registered afterwards index at or past the
        // base and get extension-range ids.
        if (legacySize < 0) {
            legacySize = ENTRIES.size();
        }
    }

    /** Buttons below this id index the legacy lines; everything above is the extension. */
    public static int buttonBase() {
        // Until sealed, the base follows the live size and grows with every registration.
        return legacySize < 0 ? ENTRIES.size() : legacySize;
    }

    /** Extension line ranges, far past any realistic legacy count. */
    public static final int EXTENDED_BUY_ID = 1_000_000;
    /**
     * Buy ids reach this range once an index hits 1_000_000.
     */
    public static final int EXTENDED_BULK_ID = 2_000_000;

    /**
     * Button id that buys visible list slot {@code index}: the index itself (or past the base for
     * bulk) for legacy lines, the extension range for the rest.
     */
    public static int buyButtonId(int index, boolean bulk) {
        int base = buttonBase();
        if (index < base) {
            // With base 40: slot 3 buys as 3 and bulk-buys as 59; slot 45 buys as 1_000_045 and
            // bulk-buys as 2_000_045.
            return bulk ? base + ShopMenu.BULK_ID_GAP + index : index;
        }
        return (bulk ? EXTENDED_BULK_ID : EXTENDED_BUY_ID) + index;
    }

    /** Unmodifiable view over {@link #ENTRIES}; reused whenever no pack lines are active. */
    private static final List<ShopEntry> STATIC_VIEW = Collections.unmodifiableList(ENTRIES);
    private static volatile List<ShopEntry> packEntries = List.of();
     /**
      * Null means no pack lines are active. Otherwise it holds a snapshot of ENTRIES, so lines
      * registered after the last setPackEntries call stay out of entries() until the next call.
      */
     private static volatile List<ShopEntry> combined = null;

    /** Every line: the static catalog plus the active packs'. */
    public static List<ShopEntry> entries() {
        List<ShopEntry> c = combined;
        return c != null ? c : STATIC_VIEW;
    }

    /** Only the static catalog, without pack lines. */
    public static List<ShopEntry> staticEntries() {
        return STATIC_VIEW;
    }

    /** Swap in the pack-contributed lines. */
    public static void setPackEntries(List<ShopEntry> lines) {
        // The copy rejects null elements and isolates the field from later changes to the caller's
        // list.
        packEntries = List.copyOf(lines);
        if (lines.isEmpty()) {
            combined = null;
        } else {
            List<ShopEntry> all = new ArrayList<>(ENTRIES);
            all.addAll(lines);
            combined = Collections.unmodifiableList(all);
        }
    }

    /** The active pack's line for a part id, new stock. */
    public static Optional<ShopEntry> packEntry(ResourceLocation id) {
        return packEntry(id, false);
    }

    /** The active pack's line for a part id at one condition. */
    public static Optional<ShopEntry> packEntry(ResourceLocation id, boolean used) {
        for (ShopEntry e : packEntries) {
            // The condition must match exactly: used = true finds only USED lines, false only
            // non-USED ones.
            if (id.equals(e.partId()) && (e.category() == ShopCategory.USED) == used) {
                return Optional.of(e);
            }
        }
        return Optional.empty();
    }

    /**
     * The line to buy for an id and condition: the pack line first, then a static line of the
     * same condition whose stack item has this id.
     */
    public static Optional<ShopEntry> buyEntry(ResourceLocation id, boolean used) {
        Optional<ShopEntry> pack = packEntry(id, used);
        if (pack.isPresent()) {
            return pack;
        }
        // Static lines, matched by the registry id of their stack item.
        for (ShopEntry e : ENTRIES) {
            // Prebuilt lines never match. Among static lines the first one in registration order
            // wins.
            if ((e.category() == ShopCategory.USED) == used && e.category() != ShopCategory.PREBUILT) {
                ItemStack stack = e.createStack();
                if (!stack.isEmpty() && id.equals(BuiltInRegistries.ITEM
                        .getKey(stack.getItem()))) {
                    return Optional.of(e);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * The first line without a part id, neither used nor prebuilt, whose stack is this item.
     */
    public static Optional<ShopEntry> findEntryFor(Item item) {
        for (ShopEntry entry : entries()) {
            // Lines with a part id are skipped here; they are reached through the stack form
            // instead. Items are compared by reference.
            if (entry.partId() == null
                    && entry.category() != ShopCategory.USED
                    && entry.category() != ShopCategory.PREBUILT
                    && entry.createStack().getItem() == item) {
                return Optional.of(entry);
            }
        }
        return Optional.empty();
    }

    /** Stack form: the pack line for the stack's part id if it has one, else the item lookup. */
    public static Optional<ShopEntry> findEntryFor(ItemStack stack) {
        ResourceLocation id = PartPacks.partId(stack);
        // A stack with a part id never falls back to the item lookup, even if no pack line exists.
        return id != null ? packEntry(id) : findEntryFor(stack.getItem());
    }

    /**
     * Like {@link #findEntryFor}, but only lines the shop buys back: items tagged
     * {@link #CRAFTABLE}, vendor lines and crafted categories are refused.
     */
    public static Optional<ShopEntry> findSellableEntryFor(ItemStack stack) {
        // The tag refusal comes before any lookup.
        if (stack.is(CRAFTABLE)) {
            return Optional.empty();
        }
        return findEntryFor(stack)
                .filter(entry -> !entry.category().isVendor() && !crafted(entry.category()));
    }

    public static Optional<ShopEntry> findSellableEntryFor(Item item) {
        if (item.builtInRegistryHolder().is(CRAFTABLE)) {
            return Optional.empty();
        }
        return findEntryFor(item)
                .filter(entry -> !entry.category().isVendor() && !crafted(entry.category()));
    }

    // ------------------------------------------------------------------------------------
    // Blueprints
    // ------------------------------------------------------------------------------------

    /** Items in this tag are never bought back by the shop. */
    public static final TagKey<Item> CRAFTABLE = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("datacenter", "craftable"));

    /** The configured crafted-category list last read; a new list triggers a fresh parse. */
    private static List<? extends String> craftedNames;

    /**
     * Whether a line is sold as a blueprint: its category is crafted, it is a new, non-prebuilt,
     * non-vendor line with a stack, and its arcade and early gates pass (a null level skips the
     * early gate).
     */
    public static boolean isLicensed(ShopEntry entry, Level level) {
        // Crafted categories are refused by isAvailable, so a line is either for sale or licensed,
        // never both.
        if (crafted(entry.category())
                && entry.category() != ShopCategory.USED
                && entry.category() != ShopCategory.PREBUILT
                && !entry.category().isVendor()
                && !entry.createStack().isEmpty()) {
            if (ARCADE_ONLY.contains(entry) && !ConfigSync.arcadeCatalog()) {
                return false;
            }
            // Unlike isAvailable(entry, level), a null level passes the early gate here.
            return !early(entry) || level == null || earlyCatalogIn(level);
        }
        return false;
    }

    /** Whether a line shows in the shop, either for sale or as a blueprint. */
    public static boolean isListed(ShopEntry entry, Level level) {
        return !retired(entry) && (isAvailable(entry, level) || isLicensed(entry, level));
    }

    public static ItemStack stackFor(ShopEntry entry, Level level) {
        ItemStack part = entry.createStack();
        // Licensed lines hand out a blueprint of the part's item instead of the part itself.
        return isLicensed(entry, level) ? BlueprintItem.forProduct(part.getItem()) : part;
    }

    /**
     * Launch premium of a blueprint that halves every {@code halfLifeDays} of the line's age.
     */
    public static double blueprintAgeFactor(long ageDays, double premium, double halfLifeDays) {
        // With premium 0.5 and half-life 30: age 60 gives 1 + 0.5 × 0.25 = 1.125. A negative age
        // counts as 0 (full premium), and half-lives below 1 count as 1.
        return 1.0 + premium * Math.pow(0.5, Math.max(0, ageDays) / Math.max(1.0, halfLifeDays));
    }

    public static double blueprintAgeFactor(ShopEntry entry, Level level) {
        // Age runs from the pack-adjusted release date to the world's current date.
        long ageDays = ChronoUnit.DAYS.between(
                entry.releaseDate(), MiningEra.currentDate(level));
        return blueprintAgeFactor(ageDays,
                ConfigSync.blueprintLaunchPremium(), ConfigSync.blueprintPremiumHalfLifeDays());
    }

    /**
     * Shop price: the live price, or for licensed lines the live price times the blueprint price
     * factor and age factor, at least one cent.
     */
    public static long shopPriceUsdCents(ShopEntry entry, Level level) {
        long price = ShopPricing.currentPriceUsdCents(entry, level);
        if (!isLicensed(entry, level)) {
            return price;
        }
        // Rounds to whole cents and never falls below one cent.
        return Math.max(1, Math.round(price * ConfigSync.blueprintPriceFactor()
                * blueprintAgeFactor(entry, level)));
    }

    /** The category whose name matches, ignoring case and surrounding spaces; null if none. */
    public static ShopCategory categoryNamed(String name) {
        for (ShopCategory category : ShopCategory.values()) {
            // The name must be non-null, because trim() is called on it.
            if (category.name().equalsIgnoreCase(name.trim())) {
                return category;
            }
        }
        return null;
    }

    private static Set<ShopCategory> craftedCategories = Set.of();

    /** Whether the config lists this category as crafted; the parsed set is cached per list. */
    public static boolean crafted(ShopCategory category) {
        List<? extends String> names = ConfigSync.craftedCategories();
        // A reference comparison: a new list instance triggers a re-parse, but in-place edits to
        // the same instance do not. Unknown names are dropped silently.
        if (names != craftedNames) {
            Set<ShopCategory> set = EnumSet.noneOf(ShopCategory.class);
            for (String name : names) {
                ShopCategory named = categoryNamed(name);
                if (named != null) {
                    set.add(named);
                }
            }
            craftedCategories = set;
            craftedNames = names;
        }
        return craftedCategories.contains(category);
    }
}
