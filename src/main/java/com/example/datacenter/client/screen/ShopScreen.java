package com.example.datacenter.client.screen;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.client.ShopPrefs;
import com.example.datacenter.component.FanSpec;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.component.PsuSpec;
import com.example.datacenter.component.RamSpec;
import com.example.datacenter.component.StorageSpec;
import com.example.datacenter.mining.EraHashrate;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.network.BuyPartPayload;
import com.example.datacenter.shop.FacilityFilter;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;
import com.example.datacenter.shop.ShopGroup;
import com.example.datacenter.shop.ShopMenu;
import com.example.datacenter.shop.ShopPricing;
import com.example.datacenter.util.ByteFormat;
import com.example.datacenter.util.UsdFormat;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The shop. The title row switches between shop groups; the tab row inside
 * splits a group into categories.
 */
public class ShopScreen extends ShopChromeScreen {

    private enum SortMode {
        DATE("shop.sort.date", false),
        PRICE("shop.sort.price", false),
        HASHRATE("shop.sort.hash", true),
        WATT("shop.sort.watt", true),
        COMPUTE("shop.sort.compute", true);

        final String key;
        /** First-press direction: biggest-first for capabilities, cheapest/oldest for price/date. */
        final boolean descendingByDefault;

        SortMode(String key, boolean descendingByDefault) {
            this.key = key;
            this.descendingByDefault = descendingByDefault;
        }
    }

    // --- controls geometry (content-relative) ---

    private static final int TAB_Y = 3;
    private static final int TAB_H = 13;
    private static final int TOOLBAR_Y = 20; // sort row (facility tabs push it to FILTER_Y)
    private static final int TOOLBAR_H = 11;
    private static final int FILTER_Y = 34; // filter row, and the sort row in the facility layout
    private static final int LIST_Y = 49;
    private static final int LIST_H = 198;
    private static final int ROW_H = 22;

    // Facility tab chips; they wrap onto a second row when one row can't hold them.
    private static final int FACILITY_CHIP_H = 12;
    private static final int FACILITY_ROW2_Y = 17; // 2px gap under row 1

    /** Base width of each per-row buy button. */
    private static final int BUY_W = 34;
    private static final int BUY_H = 16;

    private int buyW() {
        return buttonWidth(BUY_W, Component.translatable("shop.buy").getString());
    }

    // Remembered across opens (and persisted in ShopPrefs) so a reopened shop
    // comes back where it was.
    private static ShopGroup lastGroup = readEnum(ShopGroup.class, "group", ShopGroup.PROCESSORS);
    /**
     * Static fields initialise in declaration order, so this relies on lastGroup above already
     * being read.
     */
    private static ShopCategory lastCategory = readCategory();
    private static SortMode lastSortMode = readEnum(SortMode.class, "sort", SortMode.DATE);
    /**
     * The stored direction defaults to DATE's default because DATE is the fallback sort mode.
     */
    private static boolean lastSortDescending = ShopPrefs.getBoolean("sortDescending", SortMode.DATE.descendingByDefault);
    private static String lastSearch = "";
    private static boolean lastFilterAffordable = ShopPrefs.getBoolean("filterAffordable", false);
    private static boolean lastFilterMiningOnly = ShopPrefs.getBoolean("filterMiningOnly", false);
    /** The remembered facility tab — null is the "All" tab. */
    @Nullable
    private static FacilityFilter lastFacility = readFacility();

    @Nullable
    private static FacilityFilter readFacility() {
        String name = ShopPrefs.get("facility", "ALL");
        for (FacilityFilter value : FacilityFilter.values()) {
            if (value.name().equals(name)) return value;
        }
        return null;
    }

    private static <E extends Enum<E>> E readEnum(Class<E> type, String key, E fallback) {
        String name = ShopPrefs.get(key, fallback.name());
        for (E value : type.getEnumConstants()) {
            if (value.name().equals(name)) return value;
        }
        return fallback;
    }

    /** The remembered category, pinned to its group — a stale one falls back to that group's first tab. */
    private static ShopCategory readCategory() {
        // The fallback passed in is this group's first tab, so a missing key never picks a
        // category from another group.
        ShopCategory stored = readEnum(ShopCategory.class, "category", lastGroup.categories().get(0));
        // A category stored under a different group is replaced by this group's first tab.
        return lastGroup.categories().contains(stored) ? stored : lastGroup.categories().get(0);
    }

    private ShopGroup group;
    private ShopCategory category;
    private SortMode sortMode = lastSortMode;
    private boolean sortDescending = lastSortDescending;
    private EditBox searchBox;
    private boolean filterAffordable = lastFilterAffordable;
    /** "Mining hardware only" — show just items that actually hash. */
    private boolean filterMiningOnly = lastFilterMiningOnly;
    /** Active facility tab; null = "All". Only drawn when the shop resolves more than one facility. */
    @Nullable
    private FacilityFilter facilityFilter = lastFacility;
    private double scrollOffset = 0;

    /** A fresh open: reopen on the remembered group and category. */
    public ShopScreen(ShopMenu menu, Inventory playerInventory, Component title) {
        this(menu, playerInventory, title, lastGroup, lastCategory);
    }

    public ShopScreen(ShopMenu menu, Inventory playerInventory, Component title, ShopGroup group) {
        this(menu, playerInventory, title, group, group.categories().get(0));
    }

    private ShopScreen(ShopMenu menu, Inventory playerInventory, Component title,
                       ShopGroup group, ShopCategory category) {
        super(menu, playerInventory, title);
        this.group = group;
        // The requested category is only a preference; it gives way when it is hidden or has
        // nothing on sale today.
        this.category = startingCategory(group, category);
        // Writes the resolved group and category to ShopPrefs at once, so a redirected tab becomes
        // the new remembered one.
        remember();
    }

    /**
     * Static and never cleared, so whether a vendor tab has any goods is decided once and shared
     * by every later screen.
     */
    private static final Map<ShopCategory, Boolean> HAS_GOODS = new EnumMap<>(ShopCategory.class);
    /** The category and day the chip state below was computed for. */
    private ShopCategory chipsFor;
    private LocalDate chipsOn;

    private static boolean modPresent(ShopCategory tab) {
        // Non-vendor tabs are always visible, even when they are empty.
        if (!tab.isVendor()) return true;
        return HAS_GOODS.computeIfAbsent(tab, c -> {
            for (ShopEntry entry : ShopCatalog.entries()) {
                // A vendor tab counts as present only if at least one of its entries yields a
                // non-empty stack.
                if (entry.category() == c && !entry.createStack().isEmpty()) return true;
            }
            return false;
        });
    }

    /** The group's tabs, minus vendor tabs that have no goods at all. */
    private static List<ShopCategory> visibleTabs(ShopGroup group) {
        List<ShopCategory> tabs = new ArrayList<>();
        for (ShopCategory tab : group.categories()) {
            if (modPresent(tab)) tabs.add(tab);
        }
        return tabs;
    }

    private static LocalDate today() {
        Minecraft mc = Minecraft.getInstance();
        // Without a level, the date falls back to MiningEra.START_DATE, so stock and sort chips
        // still resolve.
        return mc.level != null ? MiningEra.currentDate(mc.level) : MiningEra.START_DATE;
    }

    /** What a category has on sale today and listed in this world. */
    private static List<ShopEntry> stockOf(ShopCategory tab) {
        Minecraft mc = Minecraft.getInstance();
        LocalDate today = today();
        List<ShopEntry> stock = new ArrayList<>();
        for (ShopEntry entry : ShopCatalog.entries()) {
            if (entry.category() != tab || !entry.isAvailableOn(today)) continue;
            if (ShopCatalog.isListed(entry, mc.level)) stock.add(entry);
        }
        return stock;
    }

    /**
     * The tab a shop opens on: the requested tab if it is visible and has
     * stock, otherwise the group's first visible tab with any, otherwise the
     * first visible tab (or the group's first when none is visible).
     */
    private static ShopCategory startingCategory(ShopGroup group, @Nullable ShopCategory preferred) {
        List<ShopCategory> tabs = visibleTabs(group);
        // A preferred tab with nothing on sale today is passed over, so a shop never opens on an
        // empty list while another tab has stock.
        if (preferred != null && tabs.contains(preferred) && !stockOf(preferred).isEmpty()) {
            return preferred;
        }
        for (ShopCategory tab : tabs) {
            if (!stockOf(tab).isEmpty()) return tab;
        }
        // The result is never null; at worst it is the group's first category, whether visible or
        // not.
        return tabs.isEmpty() ? group.categories().get(0) : tabs.get(0);
    }

    // --- the filter row --------------------------------------------------

    /**
     * The sort modes this category can offer, memoised by category and day:
     * a mode shows only when the stock can tell entries apart by it; price
     * is always offered.
     */
    private List<SortMode> sortChips = List.of(SortMode.PRICE);
    /** True when the tab offers both mining and non-mining gear: show the filter. */
    private boolean miningChip;
    private boolean hasStock;
    /** The category's distinct facility restrictions; empty = no tab row. */
    private List<FacilityFilter> facilityChips = List.of();

    private void refreshChips() {
        LocalDate today = today();
        // This is memoised per category and day, and it is called many times per frame. Resetting
        // chipsFor to null forces a recompute.
        if (category == chipsFor && today.equals(chipsOn)) return;
        chipsFor = category;
        chipsOn = today;
        List<ShopEntry> stock = stockOf(category);
        hasStock = !stock.isEmpty();

        // The facility tab row: one chip per restriction present in the stock,
        // plus "All". Only the infrastructure category has one, and only when
        // its stock spans more than one restriction.
        List<FacilityFilter> facility = new ArrayList<>();
        if (category == ShopCategory.INFRASTRUCTURE) {
            Set<FacilityFilter> present = EnumSet.noneOf(FacilityFilter.class);
            for (ShopEntry entry : stock) {
                FacilityFilter f = FacilityFilter.of(entry);
                // Entries with no facility restriction add no chip, but the "All" tab still shows
                // them.
                if (f != null) present.add(f);
            }
            // A single restriction gives no tab row, because one tab plus "All" would show the
            // same list.
            if (present.size() > 1) facility.addAll(present);
        }
        facilityChips = facility;
        boolean hash = false;
        boolean noHash = false;
        boolean watt = false;
        boolean compute = false;
        Set<LocalDate> dates = new HashSet<>();
        for (ShopEntry entry : stock) {
            boolean h = extractHashrate(entry) > 0;
            hash |= h;
            // noHash records that at least one entry does not hash. Together with hash, it decides
            // whether the mining-only chip is worth showing.
            noHash |= !h;
            watt |= extractWatt(entry) > 0;
            compute |= extractCompute(entry) > 0;
            dates.add(entry.releaseDate());
        }
        List<SortMode> chips = new ArrayList<>();
        // The chips follow the SortMode declaration order, so reordering the enum reorders the
        // chips.
        for (SortMode mode : SortMode.values()) {
            boolean shown = switch (mode) {
                // Date sort is offered only when the stock spans at least two release dates;
                // otherwise every order would be the same.
                case DATE -> dates.size() > 1;
                case PRICE -> true; // price is always offered
                case HASHRATE -> hash;
                case WATT -> watt;
                case COMPUTE -> compute;
            };
            if (shown) chips.add(mode);
        }
        sortChips = chips;
        miningChip = hash && noHash;
        // Chip changes move the search box. Before init the box is null and this call returns at
        // once.
        layoutSearchBox();
    }

    /** The ordering currently in effect: the shown active chip, else the date-order fallback. */
    private SortMode effectiveSort() {
        refreshChips();
        if (sortChips.contains(sortMode)) return sortMode;
        // A hidden active mode is kept in sortMode, not overwritten, so it comes back when a tab
        // offers it again.
        return sortChips.contains(SortMode.DATE) ? SortMode.DATE : SortMode.PRICE;
    }

    /** The effective direction, in the active chip's comparator frame. */
    private boolean effectiveDescending() {
        // When the chosen mode is hidden, the fallback mode uses its own default direction, not
        // the stored flag.
        return effectiveSort() == sortMode ? sortDescending : effectiveSort().descendingByDefault;
    }

    /**
     * The mining-only filter bites exactly when its chip shows — a stale
     * on-state from another tab must not leave an invisible filter active.
     */
    private boolean miningOnlyActive() {
        refreshChips();
        return miningChip && filterMiningOnly;
    }

    /**
     * The facility tab row similarly never outlives its chips: null ("All")
     * whenever the stock offers less than two restrictions, or the remembered
     * restriction has no entries in this category.
     */
    @Nullable
    private FacilityFilter facilityActive() {
        refreshChips();
        // refreshChips always replaces facilityChips with an ArrayList, which accepts a null
        // probe. A remembered filter that is absent here reads as "All" but stays stored.
        return facilityChips.contains(facilityFilter) ? facilityFilter : null;
    }

    // --- filter/sort row placement & hit testing -------------------------

    /** Horizontal inset of a whole chip row, matching the search box's right inset. */
    private static final int FILTER_MARGIN_X = 3;

    /** Minimum width of the search box. */
    private static final int SEARCH_MIN_W = 60;

    /** True when the facility tab row replaces the category tabs. */
    private boolean facilityLayout() {
        refreshChips();
        return !facilityChips.isEmpty();
    }

    /** The sort row moves down to the filter row once the facility tabs take the top rows. */
    private int sortRowY() {
        return facilityLayout() ? FILTER_Y : TOOLBAR_Y;
    }

    private int sortRowWidth() {
        // Layout is the label, a 4px gap, then for each chip its text width plus the shared pad
        // plus a 2px gap. contentClicked walks the same widths.
        int w = font.width(Component.translatable("shop.sort").getString()) + 4;
        int pad = sortPad();
        for (SortMode mode : sortChips) {
            w += font.width(sortChipLabel(mode)) + pad + 2;
        }
        return w;
    }

    /** Where the filter chips start: after the sort chips when both share a row, else at the margin. */
    private int filterRowX() {
        // Only in the facility layout do the filter chips sit on the sort row, so they start after
        // the sort chips plus a 4px gap.
        return facilityLayout() ? FILTER_MARGIN_X + sortRowWidth() + 4 : FILTER_MARGIN_X;
    }

    private int affordableChipW() {
        // The 8px pad must match what chip() draws for the affordable chip, because the hit test
        // uses this width.
        return font.width(Component.translatable("shop.filter.affordable").getString()) + 8;
    }

    /**
     * The search box fills whatever the filter chips leave, at least
     * SEARCH_MIN_W wide — re-laid whenever the chip row changes.
     */
    private void layoutSearchBox() {
        if (searchBox == null) return;
        searchBox.visible = hasStock;
        // Example: filterRowX 3 and an affordable label 60px wide give a chip of 68, so the box
        // starts 3 + 68 + 6 = 77 from the content left.
        int boxX = contentLeft() + filterRowX() + affordableChipW() + 6;
        if (miningChip) {
            // The mining chip, when shown, takes its label width plus 8px of pad and a 2px gap.
            boxX += font.width(Component.translatable("shop.filter.mining").getString()) + 8 + 2;
        }
        // With the box at 77 the width is 250 − 3 − 77 = 170. If the chips leave less than
        // SEARCH_MIN_W, the box overruns the right margin rather than shrinking below 60.
        int boxW = contentLeft() + CONTENT_W - FILTER_MARGIN_X - boxX;
        searchBox.setX(boxX);
        searchBox.setWidth(Math.max(SEARCH_MIN_W, boxW));
    }

    /** One facility tab's precomputed slot — a null filter is the "All" tab. */
    private record FacilityChip(@Nullable FacilityFilter filter, int x, int y, int w, String label) {}

    private static String facilityLabel(@Nullable FacilityFilter filter) {
        return Component.translatable(filter == null ? "shop.facility.all" : filter.translationKey()).getString();
    }

    /**
     * The facility row's chips: one line while the labels fit, otherwise
     * wrapped onto a second line, shrinking the pad as needed. Falls back to
     * equal-width cells over two lines when even that doesn't hold, trimming
     * labels to fit.
     */
    private List<FacilityChip> facilityChipLayout() {
        refreshChips();
        List<FacilityFilter> chips = new ArrayList<>();
        // The null element is the "All" tab, and it is always placed first.
        chips.add(null);
        chips.addAll(facilityChips);
        // 250 − 2 × 3 = 244px of usable width for the facility tabs.
        int available = CONTENT_W - 2 * FILTER_MARGIN_X;
        // Tries pads of 8, 6, 4 and then 2, and takes the widest pad that fits on at most two
        // lines.
        for (int pad = 8; pad >= 2; pad -= 2) {
            List<FacilityChip> placed = new ArrayList<>();
            int cx = FILTER_MARGIN_X;
            int row = 0;
            for (FacilityFilter filter : chips) {
                String label = facilityLabel(filter);
                int w = font.width(label) + pad;
                // Wraps only when the line already has a chip, so a single label wider than the
                // row stays on its line and overflows instead of looping.
                if (cx + w > FILTER_MARGIN_X + available && cx > FILTER_MARGIN_X) {
                    row++;
                    cx = FILTER_MARGIN_X;
                }
                placed.add(new FacilityChip(filter, cx, row == 0 ? TAB_Y : FACILITY_ROW2_Y, w, label));
                cx += w + 2;
            }
            // A layout that needs three or more lines is thrown away in favour of a smaller pad.
            if (row <= 1) return placed;
        }
        // Fallback: two lines of equal-width cells, labels trimmed.
        List<FacilityChip> placed = new ArrayList<>();
        // Rounds up, so the first line holds the extra chip. Example: 5 chips give 3 per line,
        // each (244 − 2 × 2) / 3 = 80px wide.
        int perRow = (chips.size() + 1) / 2;
        int w = (available - 2 * (perRow - 1)) / perRow;
        for (int i = 0; i < chips.size(); i++) {
            int col = i % perRow;
            // Labels are trimmed 2px short of the cell, and the cell width becomes the chip width,
            // not label plus pad.
            String label = trimToWidth(facilityLabel(chips.get(i)), w - 2);
            placed.add(new FacilityChip(chips.get(i),
                    FILTER_MARGIN_X + col * (w + 2),
                    i < perRow ? TAB_Y : FACILITY_ROW2_Y, w, label));
        }
        return placed;
    }

    /**
     * Sets hashrate sort (or date sort when {@code byHash} is false) as an
     * absolute choice rather than a chip toggle.
     *
     * @param flip inverts the mode's default direction
     */
    public void selectHashSort(boolean byHash, boolean flip) {
        sortMode = byHash ? SortMode.HASHRATE : SortMode.DATE;
        // An exclusive-or: with flip false the mode's default direction is used, and with flip
        // true it is inverted.
        sortDescending = sortMode.descendingByDefault != flip;
        scrollOffset = 0;
        remember();
    }

    /** Switch the facility tab (null = All). */
    public void selectFacility(@Nullable FacilityFilter filter) {
        facilityFilter = filter;
        scrollOffset = 0;
        remember();
    }

    private void selectCategory(ShopCategory tab) {
        category = tab;
        scrollOffset = 0;
        refreshChips();
        remember();
    }

    private void remember() {
        lastGroup = group;
        lastCategory = category;
        lastSortMode = sortMode;
        lastSortDescending = sortDescending;
        // The box doesn't exist before init; keep whatever we had.
        lastSearch = searchBox == null ? lastSearch : searchBox.getValue();
        lastFilterAffordable = filterAffordable;
        lastFilterMiningOnly = filterMiningOnly;
        // Persisted, not just remembered — the choices survive a relaunch.
        ShopPrefs.put("group", group.name());
        ShopPrefs.put("category", category.name());
        ShopPrefs.put("sort", sortMode.name());
        ShopPrefs.putBoolean("sortDescending", sortDescending);
        ShopPrefs.putBoolean("filterAffordable", filterAffordable);
        ShopPrefs.putBoolean("filterMiningOnly", filterMiningOnly);
        lastFacility = facilityFilter;
        // "ALL" is the token readFacility maps back to null, so the two must stay in step.
        ShopPrefs.put("facility", facilityFilter == null ? "ALL" : facilityFilter.name());
    }

    /** Drop the remembered query. */
    static void forgetSearch() {
        lastSearch = "";
    }

    @Override
    public void removed() {
        super.removed();
        // Write the prefs file once per close rather than per selection.
        ShopPrefs.save();
    }

    @Override
    protected void init() {
        super.init();
        // The haystacks hold tooltip text that can depend on level and player state, so each open
        // starts them afresh.
        SEARCH_TEXT.clear(); // the haystacks hold tooltip text; rebuild them per open
        searchBox = new EditBox(font, contentLeft() + FILTER_MARGIN_X, contentTop() + FILTER_Y,
                60, TOOLBAR_H, Component.empty());
        searchBox.setMaxLength(48);
        searchBox.setHint(Component.translatable("shop.search.hint")
                .withStyle(ChatFormatting.DARK_GRAY));
        // The value is restored before the responder is attached, so restoring the query neither
        // resets the scroll nor writes lastSearch.
        searchBox.setValue(lastSearch);
        searchBox.setResponder(text -> {
            scrollOffset = 0;
            lastSearch = text;
        });
        addRenderableWidget(searchBox);
        // Chips computed before init had no box to lay out, so the memo is dropped to run
        // layoutSearchBox with the real box.
        chipsFor = null; // force a recompute now that the search box exists
        refreshChips();
        layoutSearchBox();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the box has focus, every key except Escape goes only to the box. That stops typed
        // letters from also firing screen or inventory key bindings.
        if (searchBox != null && searchBox.isFocused() && keyCode != GLFW.GLFW_KEY_ESCAPE) {
            searchBox.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    protected ShopGroup activeGroup() {
        return group;
    }

    /** No chrome action is active on the shop pages. */
    @Override
    @Nullable
    protected Action activeAction() {
        return null;
    }

    @Override
    protected void openGroup(ShopGroup newGroup) {
        if (newGroup != group) {
            group = newGroup;
            // A group switch opens on the new group's best stocked tab, not a remembered one.
            selectCategory(startingCategory(newGroup, null));
        }
    }

    // --- entries ---------------------------------------------------------

    /** The filtered, sorted list, rebuilt only when its key changes. */
    private List<ShopEntry> visibleCache = List.of();
    @Nullable
    private List<Object> visibleKey;

    /** What the list shows: today's listed stock of the category, filtered and sorted. */
    private List<ShopEntry> visibleEntries() {
        Minecraft mc = Minecraft.getInstance();
        LocalDate today = mc.level != null ? MiningEra.currentDate(mc.level) : MiningEra.START_DATE;
        long usdCents = menu.getClientUsdCents();
        // Everything the result depends on: date, category, filters (and the
        // balance when the affordable filter is on), query, sort, and the
        // catalog's size.
        String query = searchBox == null ? lastSearch : searchBox.getValue();
        // Arrays.asList is used because several parts can be null: the facility filter, the level,
        // and possibly the query. List.of would reject those.
        List<Object> key = Arrays.asList(today, category, filterAffordable,
                filterAffordable ? usdCents : 0L,
                miningOnlyActive(), facilityActive(), query,
                effectiveSort(), effectiveDescending(), ShopCatalog.entries().size(),
                // Prices and listings read level state: refresh at least once
                // per second of game time.
                mc.level == null ? 0L : mc.level.getGameTime() / 20L,
                // A different level can repeat the same game time.
                mc.level);
        if (!key.equals(visibleKey)) {
            // The cache is rebuilt only when some key part differs, so a cheap per-frame call
            // stays cheap.
            visibleCache = computeVisibleEntries(today, usdCents);
            visibleKey = key;
        }
        return visibleCache;
    }

    private List<ShopEntry> computeVisibleEntries(LocalDate today, long usdCents) {
        Minecraft mc = Minecraft.getInstance();
        List<ShopEntry> filtered = new ArrayList<>();
        for (ShopEntry entry : ShopCatalog.entries()) {
            if (entry.category() != category || !entry.isAvailableOn(today)) continue;
            // Shares the category, date and listing tests with stockOf, so an entry counted for
            // chips can also appear here.
            if (!ShopCatalog.isListed(entry, mc.level)) continue;
            // The affordable filter uses today's price, scarcity included.
            if (filterAffordable && currentPrice(entry, mc) > usdCents) continue;
            // Mining-only drops every non-hashing good.
            if (miningOnlyActive() && extractHashrate(entry) <= 0) continue;
            FacilityFilter facility = facilityActive();
            if (facility != null && FacilityFilter.of(entry) != facility) continue;
            if (!matchesSearch(entry)) continue;
            filtered.add(entry);
        }

        // List.sort is stable, so entries that tie on the sort key keep their catalog order.
        filtered.sort(comparatorFor(effectiveSort(), effectiveDescending()));
        return filtered;
    }

    /**
     * Case-insensitive substring match of the query against the entry's
     * search text: item id, tooltip lines, and the same for every part
     * inside its container.
     */
    private boolean matchesSearch(ShopEntry entry) {
        String query = searchBox == null ? lastSearch : searchBox.getValue();
        if (query == null || query.isBlank()) return true;
        // Trimmed and lower-cased with the same Locale.ROOT as the haystack. Surrounding spaces
        // never block a match.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        // The haystack is cached per entry, keeping tooltip building out of
        // the per-keystroke predicate.
        return SEARCH_TEXT.computeIfAbsent(entry, ShopScreen::searchText).contains(needle);
    }

    /**
     * The search haystack for one good: id and tooltip lines of its stack
     * and of every part in its default contents, lower-cased.
     */
    private static final Map<ShopEntry, String> SEARCH_TEXT = new IdentityHashMap<>();

    private static String searchText(ShopEntry entry) {
        StringBuilder text = new StringBuilder();
        ItemStack stack = entry.createStack();
        appendSearchText(text, stack);
        stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                .nonEmptyItems()
                .forEach(part -> appendSearchText(text, part));
        // Uses Locale.ROOT so lower-casing does not vary with the user's locale.
        return text.toString().toLowerCase(Locale.ROOT);
    }

    private static void appendSearchText(StringBuilder text, ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        // The registry key is added first, so "namespace:path" style searches match even when
        // tooltips fail.
        text.append(BuiltInRegistries.ITEM.getKey(stack.getItem())).append('\n');
        try {
            for (Component line : stack.getTooltipLines(Item.TooltipContext.of(mc.level), mc.player,
                    TooltipFlag.Default.NORMAL)) {
                text.append(line.getString()).append('\n');
            }
        } catch (RuntimeException ignored) {
            // A broken third-party component must not take the search down
            // with it — the name still matches below.
            text.append(stack.getHoverName().getString()).append('\n');
        }
    }

    // --- sizing ------------------------------------------------------------

    /** A sort chip's label, arrowed when it is the ordering in effect. */
    private String sortChipLabel(SortMode mode) {
        String name = Component.translatable(mode.key).getString();
        // Only the mode in effect gets a marker: the first character for descending, the second
        // for ascending.
        return mode == effectiveSort() ? name + (effectiveDescending() ? " \u25be" : " \u25b4") : name;
    }

    /** One shared pad for all category tabs. */
    private int tabPad() {
        List<String> labels = new ArrayList<>();
        for (ShopCategory tab : visibleTabs(group)) {
            labels.add(Component.translatable(tab.getTabKey()).getString());
        }
        // Tabs share one row of 244px, so chipPad picks a single pad from every visible tab label.
        return chipPad(CONTENT_W - 2 * FILTER_MARGIN_X, labels);
    }

    /** The sort row's shared pad, minus the label's own column (and the filter row it shares). */
    private int sortPad() {
        List<String> labels = new ArrayList<>();
        refreshChips();
        for (SortMode mode : sortChips) {
            labels.add(sortChipLabel(mode));
        }
        // The sort label and its 4px gap come out of the row width before the chip pad is chosen.
        int available = CONTENT_W - 2 * FILTER_MARGIN_X
                - font.width(Component.translatable("shop.sort").getString()) - 4;
        if (facilityLayout()) {
            // Sort and filter chips share the row: leave room for the
            // affordable chip and a minimum-width search box.
            available -= 4 + affordableChipW() + 6 + SEARCH_MIN_W;
        }
        return chipPad(available, labels);
    }

    // --- price & comparators ---------------------------------------------

    /** Today's shop price, or the list price when there is no level. */
    private static long currentPrice(ShopEntry entry, Minecraft mc) {
        // With a level this is the scarcity-adjusted price. The list price is used only when no
        // world is loaded.
        return mc.level != null ? ShopCatalog.shopPriceUsdCents(entry, mc.level) : entry.priceUsdCents();
    }

    /** The single-key ordering, ascending. */
    private static Comparator<ShopEntry> ascendingComparator(SortMode mode) {
        Minecraft mc = Minecraft.getInstance();
        return switch (mode) {
            case DATE -> Comparator.comparing(ShopEntry::releaseDate);
            case PRICE -> Comparator.comparingLong(entry -> currentPrice(entry, mc));
            case HASHRATE -> hashrateComparator(false);
            case WATT -> Comparator.comparingInt(ShopScreen::extractWatt);
            case COMPUTE -> Comparator.comparingLong(ShopScreen::extractCompute);
        };
    }

    /** The ordering for a mode and direction. */
    private static Comparator<ShopEntry> comparatorFor(SortMode mode, boolean descending) {
        if (mode == SortMode.HASHRATE) {
            // The direction only inverts the rate within each algorithm
            // group; the group order stays fixed, so reversed() won't do.
            return hashrateComparator(descending);
        }
        Comparator<ShopEntry> comparator = ascendingComparator(mode);
        return descending ? comparator.reversed() : comparator;
    }

    /**
     * The hashrate ordering: hashing entries first, grouped by algorithm
     * rank, then by rate in the requested direction.
     */
    private static Comparator<ShopEntry> hashrateComparator(boolean descending) {
        Comparator<ShopEntry> rate = Comparator.comparingLong(ShopScreen::extractHashrate);
        // Hashing entries get key 0 and the rest 1, so non-hashing goods always sort last in
        // either direction.
        return Comparator.comparingInt((ShopEntry e) -> extractHashrate(e) > 0 ? 0 : 1)
                .thenComparingInt(ShopScreen::hashAlgorithmRank)
                .thenComparing(descending ? rate.reversed() : rate);
    }

    /**
     * Era hashrate figures per entry, memoised for the sort's many
     * comparisons and cleared when the era date advances.
     */
    private static final Map<ShopEntry, Optional<EraHashrate.Figure>> FIGURES = new IdentityHashMap<>();
    @Nullable
    private static LocalDate figuresDay;

    @Nullable
    private static EraHashrate.Figure figure(ShopEntry entry) {
        LocalDate today = today();
        // Figures depend on the era date, so the whole memo is dropped when the day changes, not
        // per entry.
        if (!today.equals(figuresDay)) {
            FIGURES.clear();
            figuresDay = today;
        }
        // Wrapped in Optional because computeIfAbsent stores nothing for a null result. Without
        // the wrapper, non-hashing entries would be recomputed on every comparison.
        return FIGURES.computeIfAbsent(entry,
                e -> Optional.ofNullable(EraHashrate.on(e.createStack(), today))).orElse(null);
    }

    /** The era's rate for the entry; zero when it doesn't hash. */
    private static long extractHashrate(ShopEntry entry) {
        EraHashrate.Figure figure = figure(entry);
        return figure == null ? 0 : figure.rate();
    }

    /** Capability-order rank: the entry's algorithm family, unviable last. */
    private static int hashAlgorithmRank(ShopEntry entry) {
        EraHashrate.Figure figure = figure(entry);
        if (figure != null && PartPacks.spec(entry.createStack()) instanceof ProcessorSpec p) {
            return EraHashrate.rank(p.getKind(), figure, today());
        }
        // Anything that is not a hashing processor ranks last within its hashing group.
        return Integer.MAX_VALUE;
    }

    private static int extractWatt(ShopEntry entry) {
        Object item = PartPacks.spec(entry.createStack());
        // Processors report their draw and PSUs their throughput. Both feed the one WATT sort.
        if (item instanceof ProcessorSpec p) return p.getPowerDrawPerTick();
        if (item instanceof PsuSpec p) return p.getMaxPowerThroughput();
        return 0;
    }

    /** Compute per tick for processors; zero for anything else. */
    private static long extractCompute(ShopEntry entry) {
        Object item = PartPacks.spec(entry.createStack());
        return item instanceof ProcessorSpec p ? p.getComputePerTick() : 0L;
    }

    /** The part's headline specs for its row, signature stat first. */
    private static List<String> statSegments(ItemStack stack) {
        List<String> parts = new ArrayList<>();
        Object item = PartPacks.spec(stack);
        if (item instanceof ProcessorSpec p) {
            parts.add(p.getPowerDrawPerTick() + " W");
            EraHashrate.Figure figure = EraHashrate.on(stack, today());
            if (figure != null) {
                parts.add(figure.text());
            }
            if (p.getComputePerTick() > 0) parts.add(GuiText.tr("shop.stat.compute",
                    ByteFormat.format(p.getComputePerTick() * 20) + "/s"));
        } else if (item instanceof PsuSpec p) {
            parts.add(p.getMaxPowerThroughput() + " W");
            // Efficiency is a fraction shown as a rounded percent, so 0.875 shows as 88.
            parts.add(GuiText.tr("gui.datacenter.shop.stat_eff", Math.round(p.getEfficiency() * 100)));
        } else if (item instanceof StorageSpec p) {
            parts.add(p.getCapacityGb() + " GB");
        } else if (item instanceof FanSpec p) {
            parts.add(p.getAirflowCfm() + " CFM");
        } else if (item instanceof RamSpec p) {
            parts.add(GuiText.tr("gui.datacenter.shop.stat_compute",
                    String.format(Locale.US, "%.2f", p.getComputeMultiplier())));
        } else if (item instanceof MainboardSpec p) {
            parts.add(p.getCpuSlots() + " CPU · " + p.getGpuSlots() + " GPU · " + p.getRamSlots() + " RAM");
        }
        return parts;
    }

    private int maxScroll(List<ShopEntry> entries) {
        // Never negative. Example: 12 rows × 22 = 264px in a 198px list allows 66px of scroll.
        return Math.max(0, entries.size() * ROW_H - LIST_H);
    }

    /** Which empty-list message fits the current category. */
    private String emptyKey() {
        // The checks run in priority order. Crafted categories always get their own message, even
        // when they do have stock.
        if (ShopCatalog.crafted(category)) return "shop.empty.crafted";
        // No visible tabs at all: say so once.
        if (visibleTabs(group).isEmpty()) return "shop.empty.no_partner_mods";
        // A populated category whose filters blanked the list says exactly that.
        if (!stockOf(category).isEmpty()) return "shop.empty.filtered";
        LocalDate today = today();
        for (ShopEntry entry : ShopCatalog.entries()) {
            // An entry not yet released means this category will have stock on a later date,
            // unlike "none".
            if (entry.category() == category && !entry.releasedOn(today) && !entry.createStack().isEmpty()) {
                return "shop.empty";
            }
        }
        return "shop.empty.none";
    }

    // --- rendering ---------------------------------------------------------

    @Override
    protected void renderContent(GuiGraphics guiGraphics, int x, int y, int mouseX, int mouseY, float partialTick) {
        refreshChips();
        layoutSearchBox();
        // Top rows: facility tabs, or the category tabs.
        if (facilityLayout()) {
            FacilityFilter active = facilityActive();
            for (FacilityChip c : facilityChipLayout()) {
                chip(guiGraphics, x + c.x(), y + c.y(), FACILITY_CHIP_H, c.label(),
                        c.filter() == active, mouseX, mouseY, c.w() - font.width(c.label()));
            }
        } else {
            int tx = x + FILTER_MARGIN_X;
            int tabPad = tabPad();
            for (ShopCategory tab : visibleTabs(group)) {
                tx += chip(guiGraphics, tx, y + TAB_Y, TAB_H, Component.translatable(tab.getTabKey()).getString(),
                        tab == category, mouseX, mouseY, tabPad) + 2;
            }
        }
        if (hasStock) {
            // Sort chips: the label, then one chip per offered mode.
            int sortY = sortRowY();
            int sx = x + FILTER_MARGIN_X;
            guiGraphics.drawString(font, Component.translatable("shop.sort").getString(),
                    sx, y + sortY + 2, 0xFF9096A5, false);
            sx += font.width(Component.translatable("shop.sort").getString()) + 4;
            int sortPad = sortPad();
            for (SortMode mode : sortChips) {
                sx += chip(guiGraphics, sx, y + sortY, TOOLBAR_H, sortChipLabel(mode),
                        mode == effectiveSort(), mouseX, mouseY, sortPad) + 2;
            }
            // Filter chips share the search box's strip: the box takes the
            // width the chips leave, floored at SEARCH_MIN_W.
            int fx = x + filterRowX();
            fx += chip(guiGraphics, fx, y + FILTER_Y, TOOLBAR_H,
                    Component.translatable("shop.filter.affordable").getString(),
                    filterAffordable, mouseX, mouseY) + 2;
            if (miningChip) {
                chip(guiGraphics, fx, y + FILTER_Y, TOOLBAR_H,
                        Component.translatable("shop.filter.mining").getString(),
                        filterMiningOnly, mouseX, mouseY);
            }
            // Rule under the toolbar rows.
            guiGraphics.fill(x + FILTER_MARGIN_X, y + LIST_Y - 3,
                    x + CONTENT_W - FILTER_MARGIN_X, y + LIST_Y - 2, 0xFF0A0B0E);
        }

        // Entry rows
        List<ShopEntry> entries = visibleEntries();
        int maxScroll = maxScroll(entries);
        // The list can shrink between frames after a filter or purchase, so the offset is clamped
        // before use.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        long usdCents = menu.getClientUsdCents();
        int listTop = y + LIST_Y;

        if (entries.isEmpty()) {
            Component empty = Component.translatable(emptyKey());
            // With no stock the toolbar rows are not drawn, so the message moves up into their
            // place.
            int lineY = (hasStock ? listTop : y + TOOLBAR_Y) + 6;
            // Crafted categories get a title line above the explanation.
            if (ShopCatalog.crafted(category)) {
                for (FormattedCharSequence line : font.split(
                        Component.translatable("shop.empty.crafted.title"), 234)) {
                    guiGraphics.drawString(font, line, x + 6, lineY, 0xFF4FD1C5, false);
                    lineY += font.lineHeight + 1;
                }
                lineY += 3;
            }
            for (FormattedCharSequence line : font.split(empty, 234)) {
                guiGraphics.drawString(font, line, x + 6, lineY, 0xFF9096A5, false);
                lineY += font.lineHeight + 1;
            }
        }

        // Clips partially scrolled rows to the list area.
        guiGraphics.enableScissor(x, listTop, x + CONTENT_W, listTop + LIST_H);
        // Example: offset 50 gives first row 2 and rowY = listTop − 6, so row 2 is 6px above the
        // top edge.
        int firstRow = (int) (scrollOffset / ROW_H);
        int rowY = listTop - (int) (scrollOffset % ROW_H);
        // Stops at the first row that would start below the list, so only visible rows are drawn.
        for (int i = firstRow; i < entries.size() && rowY < listTop + LIST_H; i++, rowY += ROW_H) {
            renderRow(guiGraphics, entries.get(i), x + 2, rowY, ROW_H, usdCents, mouseX, mouseY, listTop);
        }
        guiGraphics.disableScissor();

        scrollbar(guiGraphics, x + CONTENT_W - 4, listTop, LIST_H, scrollOffset, entries.size() * ROW_H);
    }

    private void renderRow(GuiGraphics guiGraphics, ShopEntry entry, int x, int y, int rowH, long usdCents, int mouseX,
                           int mouseY, int listTop) {
        int rowW = CONTENT_W - 8;
        // The hover test is clipped to the list area, so a row cut off by the scissor cannot
        // highlight from outside it.
        boolean hovered = mouseY >= Math.max(y, listTop) && mouseY < Math.min(y + rowH, listTop + LIST_H)
                && mouseX >= x && mouseX < x + rowW;
        if (hovered) guiGraphics.fill(x, y, x + rowW, y + rowH - 1, HOVER_BG);

        // A licensed entry that is no longer sold shows the stack its
        // blueprint builds in this world.
        boolean licence = ShopCatalog.isLicensed(entry, Minecraft.getInstance().level)
                && !ShopCatalog.isAvailable(entry);
        ItemStack stack = licence
                ? ShopCatalog.stackFor(entry, Minecraft.getInstance().level)
                : entry.createStack();
        long price = currentPrice(entry, Minecraft.getInstance());
        // An exact balance counts as affordable, and the buy button uses the same test.
        boolean affordable = usdCents >= price;
        int iconY = y + (rowH - ICON_SIZE) / 2;
        guiGraphics.renderItem(stack, x + 3, iconY);
        guiGraphics.renderItemDecorations(font, stack, x + 3, iconY);

        // Buy button at the right edge of the row.
        int buyX = x + rowW - buyW() - 2;

        int textX = x + 24;
        int textW = buyX - textX - 4;
        String name = stack.getHoverName().getString();
        int line1Y = y + 2;
        int line2Y = y + 12;

        // Line 2 starts with the price; a scarcity mark-up above 2% is
        // appended as a percentage and tints the price.
        String priceText = UsdFormat.format(price);
        double scarcity = Minecraft.getInstance().level != null
                ? ShopPricing.scarcityMultiplier(entry, Minecraft.getInstance().level) : 1.0;
        // Mark-ups of 2% or less are not shown. Example: 1.15 appends " +15%".
        if (scarcity > 1.02) {
            priceText = priceText + String.format(Locale.ROOT, " +%d%%",
                    Math.round((scarcity - 1.0) * 100));
        }
        guiGraphics.drawString(font, priceText, textX, line2Y,
                !affordable ? 0xFFE0554F : scarcity > 1.02 ? 0xFFE8A33D : 0xFF3FBF6F, false);

        // Specs follow the price on line 2, whole segments only; if none fits
        // whole, the first is trimmed. Segments that didn't make it go
        // right-aligned on line 1 beside the name, where they fit.
        List<String> segments = licence
                ? List.of(Component.translatable(ShopCatalog
                        .blueprintAgeFactor(entry, Minecraft.getInstance().level) > 1.05
                        ? "shop.license.falling" : "shop.license").getString())
                : statSegments(stack);
        int line2X = textX + font.width(priceText);
        int giveUp = buyX - 2; // line 2 ends at the buy button
        StringBuilder line2 = new StringBuilder();
        int i = 0;
        for (; i < segments.size(); i++) {
            // Each segment is prefixed with " · ", because line 2 always follows the price.
            String candidate = line2 + " · " + segments.get(i);
            if (line2X + font.width(candidate) > giveUp) break;
            line2.setLength(0);
            line2.append(candidate);
        }
        // If even the first segment does not fit whole, a trimmed copy is shown so line 2 is never
        // empty when there are specs.
        if (line2.isEmpty() && !segments.isEmpty()) {
            line2.append(trimToWidth(" · " + segments.get(0), giveUp - line2X));
            i = 1;
        }
        if (!line2.isEmpty()) {
            guiGraphics.drawString(font, line2.toString(), line2X, line2Y, 0xFF9096A5, false);
        }
        String rest = "";
        for (; i < segments.size(); i++) {
            String candidate = rest.isEmpty() ? segments.get(i) : rest + " · " + segments.get(i);
            // There is no break here, so a segment too wide for line 1 is skipped and later,
            // shorter ones can still be placed.
            if (font.width(name) + 8 + font.width(candidate) <= textW) rest = candidate;
        }
        if (!rest.isEmpty()) {
            guiGraphics.drawString(font, rest, textX + textW - font.width(rest), line1Y, 0xFF9096A5, false);
        }
        guiGraphics.drawString(font, trimToWidth(name, textW), textX, line1Y, 0xFFE7E9EE, false);

        button(guiGraphics, buyX, y + (rowH - BUY_H) / 2, buyW(), BUY_H,
                Component.translatable("shop.buy").getString(), affordable, mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderHoveredRowTooltip(guiGraphics, mouseX, mouseY);
    }

    /** The vanilla item tooltip for the hovered row, except over the buy button. */
    private void renderHoveredRowTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int listTop = contentTop() + LIST_Y;
        int x = contentLeft() + 2;
        int buyX = x + CONTENT_W - 8 - buyW() - 2;
        // No tooltip over the buy button or the 4px gap before it, so the button's own feedback
        // stays readable.
        if (mouseX < x || mouseX >= buyX - 4 || mouseY < listTop || mouseY >= listTop + LIST_H) {
            return;
        }
        List<ShopEntry> entries = visibleEntries();
        // Content y plus scroll offset, divided by row height, gives the same row index
        // renderContent drew at that point.
        int rowIndex = (int) ((mouseY - listTop + scrollOffset) / ROW_H);
        if (rowIndex < 0 || rowIndex >= entries.size()) return;
        guiGraphics.renderTooltip(font,
                ShopCatalog.stackFor(entries.get(rowIndex), Minecraft.getInstance().level), mouseX, mouseY);
    }

    @Override
    protected boolean contentClicked(double mouseX, double mouseY, int button) {
        int x = contentLeft();
        int y = contentTop();
        if (mouseX < x || mouseX >= x + CONTENT_W || mouseY < y || mouseY >= y + CONTENT_H) {
            return false;
        }

        // A click on the search box goes to the box; anywhere else releases its focus.
        if (searchBox != null) {
            boolean onBox = mouseX >= searchBox.getX() && mouseX < searchBox.getX() + searchBox.getWidth()
                    && mouseY >= searchBox.getY() && mouseY < searchBox.getY() + searchBox.getHeight();
            // Returning false leaves the click to the EditBox widget, which handles focus and the
            // caret.
            if (onBox) return false;
            searchBox.setFocused(false);
        }

        refreshChips();
        // Top rows: facility tabs or category tabs (the two never coexist).
        if (facilityLayout()) {
            // The band covers both facility lines even when the tabs fit on one, so clicks in the
            // second-line gap are also consumed.
            if (mouseY >= y + TAB_Y && mouseY < y + FACILITY_ROW2_Y + FACILITY_CHIP_H) {
                for (FacilityChip c : facilityChipLayout()) {
                    if (mouseX >= x + c.x() && mouseX < x + c.x() + c.w()
                            && mouseY >= y + c.y() && mouseY < y + c.y() + FACILITY_CHIP_H) {
                        selectFacility(c.filter());
                        return true;
                    }
                }
                // A click between tabs is still consumed, so it cannot reach the rows below.
                return true;
            }
        } else if (mouseY >= y + TAB_Y && mouseY < y + TAB_Y + TAB_H) {
            int tx = x + FILTER_MARGIN_X;
            int tabPad = tabPad();
            for (ShopCategory tab : visibleTabs(group)) {
                int w = font.width(Component.translatable(tab.getTabKey()).getString()) + tabPad;
                if (mouseX >= tx && mouseX < tx + w) {
                    if (tab != category) selectCategory(tab);
                    return true;
                }
                tx += w + 2;
            }
            return true;
        }

        // With no stock only the top rows are interactive. Clicks above the list are consumed, and
        // the rest fall through.
        if (!hasStock) return mouseY < y + LIST_Y; // the empty-state text owns the space

        // Sort chips — toggle direction when clicking the active mode.
        int sortY = sortRowY();
        if (mouseY >= y + sortY && mouseY < y + sortY + TOOLBAR_H) {
            int sx = x + FILTER_MARGIN_X + font.width(Component.translatable("shop.sort").getString()) + 4;
            int sortPad = sortPad();
            for (SortMode mode : sortChips) {
                int w = font.width(sortChipLabel(mode)) + sortPad;
                if (mouseX >= sx && mouseX < sx + w) {
                    if (mode == effectiveSort()) {
                        // Toggle relative to the direction shown.
                        boolean flipped = !effectiveDescending();
                        sortMode = mode;
                        sortDescending = flipped;
                    } else {
                        sortMode = mode;
                        sortDescending = mode.descendingByDefault;
                    }
                    scrollOffset = 0;
                    remember();
                    return true;
                }
                sx += w + 2;
            }
            // A sort row of its own: consume the gap. In the facility layout
            // the filter chips share this row, so fall through to them.
            if (sortY != FILTER_Y) return true;
        }

        // Filter-chip row — same widths renderContent painted.
        if (mouseY >= y + FILTER_Y && mouseY < y + FILTER_Y + TOOLBAR_H) {
            int fx = x + filterRowX();
            int w = affordableChipW();
            if (mouseX >= fx && mouseX < fx + w) {
                filterAffordable = !filterAffordable;
                remember();
                return true;
            }
            fx += w + 2;
            // Width must match layoutSearchBox and renderContent: label plus 8px.
            w = font.width(Component.translatable("shop.filter.mining").getString()) + 8;
            if (miningChip && mouseX >= fx && mouseX < fx + w) {
                filterMiningOnly = !filterMiningOnly;
                remember();
                return true;
            }
            // The whole filter row is consumed, including the space under the search box's left
            // edge.
            return true;
        }

        // Entry rows (only within the visible list area)
        if (mouseY < y + LIST_Y || mouseY >= y + LIST_Y + LIST_H) return false;
        int rowX = x + 2;
        int buyX = rowX + CONTENT_W - 8 - buyW() - 2;
        // In the list, only the buy column reacts to clicks.
        if (mouseX < buyX || mouseX >= buyX + buyW()) return false;

        List<ShopEntry> entries = visibleEntries();
        int rowIndex = (int) ((mouseY - y - LIST_Y + scrollOffset) / ROW_H);
        if (rowIndex < 0 || rowIndex >= entries.size()) return false;
        // Only the button itself is live, not the gap around it.
        int rowTop = y + LIST_Y - (int) (scrollOffset % ROW_H) + (rowIndex - (int) (scrollOffset / ROW_H)) * ROW_H;
        int buyTop = rowTop + (ROW_H - BUY_H) / 2;
        if (mouseY < buyTop || mouseY >= buyTop + BUY_H) return false;

        ShopEntry clicked = entries.get(rowIndex);
        Minecraft mc = Minecraft.getInstance();
        // Returns −1 when the entry is no longer in the catalog, and then the menu path sends
        // nothing.
        int catalogIndex = ShopCatalog.entries().indexOf(clicked);
        // Part entries buy through their own payload; the rest through the
        // menu's button ids.
        if (clicked.partId() != null) {
            // Part entries send the part id, whether the entry is from the USED category, and the
            // shift state.
            PacketDistributor.sendToServer(new BuyPartPayload(
                    clicked.partId(), clicked.category() == ShopCategory.USED, Screen.hasShiftDown()));
        } else if (catalogIndex >= 0 && mc.gameMode != null) {
            int buttonId = ShopCatalog.buyButtonId(catalogIndex, Screen.hasShiftDown());
            mc.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int listTop = contentTop() + LIST_Y;
        if (mouseX >= contentLeft() && mouseX < contentLeft() + CONTENT_W && mouseY >= listTop && mouseY < listTop + LIST_H) {
            int maxScroll = maxScroll(visibleEntries());
            // Each scroll notch moves one row height, clamped between 0 and maxScroll. A positive
            // scrollY moves the list back up.
            scrollOffset = Math.max(0, Math.min(scrollOffset - scrollY * ROW_H, maxScroll));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
