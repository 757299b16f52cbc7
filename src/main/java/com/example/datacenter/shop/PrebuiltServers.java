package com.example.datacenter.shop;

import com.example.datacenter.DataCenterMod;
import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.FanSpec;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.component.ProcessorKind;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.component.PsuSpec;
import com.example.datacenter.component.RamSpec;
import com.example.datacenter.component.RiserKitItem;
import com.example.datacenter.component.StorageSpec;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.server.ServerLayout;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

/**
 * Shop servers that come already assembled from shop parts.
 * <ul>
 * <li><b>Tiered</b>: budget / performance / high-end, one of each per half-yearly window, built from what was on the
 * shelf at that window.</li>
 * <li><b>Purpose-built</b>: registered by {@link PurposeBuilds}.</li>
 * </ul>
 * A pre-built is on sale from its window until the next one ({@link #onSale}). Marked-up builds are priced from the
 * chassis and parts times {@link #MARKUP}; listed ones via {@link EarlyServers#listedPriceUsdCents}. Both are
 * level-aware.
 */
public final class PrebuiltServers {
    /** Retail markup over the price of the parts. */
    public static final double MARKUP = 1.5;

    /** How long a part counts as current after its release. */
    private static final int SHELF_YEARS = 3;

    /** Margin the PSUs are sized with over the build's power draw. */
    static final double PSU_HEADROOM = 1.25;

    public enum Tier {
        BUDGET("budget"), PERFORMANCE("performance"), HIGH_END("high_end");

        final String key;

        Tier(String key) {
            this.key = key;
        }
    }

    /** Last half-yearly ship window of the tiered lines; windows are {@link #WINDOW_MONTHS} apart. */
    private static final LocalDate LAST_WINDOW = LocalDate.of(2025, 7, 1);
    private static final int WINDOW_MONTHS = 6;

    /** One kind of part in a build, and how many of it. */
    record Part(ShopEntry entry, int count) {
    }

    private record Build(List<Part> parts, LocalDate until, long listCents) {
    }

    /**
     * Looked up by instance, so only the ShopEntry object registered here matches.
     */
    private static final Map<ShopEntry, Build> BUILDS = new IdentityHashMap<>();

    private PrebuiltServers() {
    }

    /** A pre-built is on sale from its release date until the next window ({@code until}). */
    public static boolean onSale(ShopEntry entry, LocalDate today) {
        var build = BUILDS.get(entry);
        // On sale over the half-open span [releaseDate, until). Entries not in BUILDS are never on
        // sale here.
        return build != null && !today.isBefore(entry.releaseDate()) && today.isBefore(build.until());
    }

    /** The displayed price, level-aware. */
    public static long priceUsdCents(ShopEntry entry, Level level) {
        var build = BUILDS.get(entry);
        if (build == null)
            return entry.priceUsdCents(); // Not a pre-built: its static price.
        if (build.listCents() >= 0)
            return EarlyServers.listedPriceUsdCents(entry, build.parts(), level);
        long parts = EarlyServers.chassisAndParts(build.parts(), level);
        // Rounded and floored at one cent. For example, 333 cents of parts gives 499.5, which
        // rounds to 500.
        return Math.max(1, Math.round(parts * MARKUP));
    }

    public static void registerAll() {
        // After a first registration, later calls return here, so entries are not registered into
        // ShopCatalog twice.
        if (!BUILDS.isEmpty())
            return;
        var shelf = new ArrayList<ShopEntry>();
        for (var e : ShopCatalog.entries())
            // Only plain parts feed the pre-builds: no used, pre-built, vendor or early-catalog entries.
            if (e.category() != ShopCategory.USED && e.category() != ShopCategory.PREBUILT
                    && !e.category().isVendor() && !EarlyCatalog.contains(e))
                shelf.add(e);
        var windows = new ArrayList<LocalDate>();
        windows.add(MiningEra.START_DATE);
        // Window starts are MiningEra.START_DATE, then every six months from 2009-07-01 through
        // LAST_WINDOW inclusive, which is 33 half-yearly dates. Each window runs until the next
        // one starts.
        for (var d = LocalDate.of(2009, 7, 1); !d.isAfter(LAST_WINDOW); d = d.plusMonths(WINDOW_MONTHS))
            windows.add(d);
        int added = 0;
        for (int w = 0; w < windows.size(); w++) {
            var from = windows.get(w);
            // The last window never ends.
            var until = w + 1 < windows.size() ? windows.get(w + 1) : LocalDate.MAX;
            for (var tier : Tier.values()) {
                var parts = compose(tier, from, shelf);
                // compose returns null only when no CPU qualifies; every other part is optional.
                if (parts == null)
                    continue; // no usable CPU at this window
                String fallback = switch (tier) {
                    case BUDGET -> "Budget Server - %s";
                    case PERFORMANCE -> "Performance Server - %s";
                    case HIGH_END -> "High-End Server - %s";
                };
                // The translation key ends in the tier key, for example
                // "item.datacenter.server.prebuilt.high_end". The fallback's %s gets the CPU name.
                register(parts, from, until, "item.datacenter.server.prebuilt." + tier.key, fallback, null);
                added++;
            }
        }
        // Purpose-built variants over the same shelf and windows.
        int purposeBuilt = PurposeBuilds.registerAll(shelf, windows);
        DataCenterMod.LOGGER.info("Shop: {} pre-built servers over {} half-years, {} of them for a purpose.",
                added + purposeBuilt, windows.size(), purposeBuilt);
    }

 // ------------------------------------------------------------------------------------ composition

    /**
     * Registers a marked-up pre-built on sale from {@code from} until {@code until}. Its static price is the parts'
     * price times {@link #MARKUP}. {@code tag}, if given, is passed to the name as its first argument.
     */
    static void register(List<Part> parts, LocalDate from, LocalDate until, String nameKey, String fallback,
            String tag) {
        long listCents = 0;
        for (var p : parts)
            listCents += p.entry().priceUsdCents() * p.count();
        // Kept as an unmodifiable copy, so later changes to the caller's list do not alter the
        // build or its item.
        var list = List.copyOf(parts);
        var entry = new ShopEntry(ShopCategory.PREBUILT,
                () -> build(list, nameKey, fallback, tag), Math.round(listCents * MARKUP), from);
        // The -1 marker sends priceUsdCents to the markup path. Any listCents of 0 or more,
        // including 0, takes the listed-price path instead.
        BUILDS.put(entry, new Build(list, until, -1)); // -1 = priced from chassis and parts with MARKUP.
        ShopCatalog.register(entry);
    }

    /** Registers a pre-built sold at a fixed list price instead of the markup. */
    static ShopEntry registerListed(List<Part> parts, LocalDate from, LocalDate until, long listCents, String nameKey,
            String fallback) {
        var list = List.copyOf(parts);
        var entry = new ShopEntry(ShopCategory.PREBUILT, () -> build(list, nameKey, fallback, null), listCents, from);
        BUILDS.put(entry, new Build(list, until, listCents)); // list cents, not the MARKUP-scaled default.
        ShopCatalog.register(entry);
        return entry;
    }

    /** The parts a pre-built is assembled from. */
    static List<Part> parts(ShopEntry entry) {
        var b = BUILDS.get(entry);
        // Entries that are not pre-builts give an empty list rather than null.
        return b == null ? List.of() : b.parts();
    }

 // -------------------------------------------------------------------------------- item selection

    /** Released by {@code date} and less than {@link #SHELF_YEARS} old. */
    static boolean onShelf(ShopEntry e, LocalDate date) {
        // On the shelf from release day up to, but not including, the same day three years later.
        // For example, a 2010-03-01 release is on the shelf through 2013-02-28.
        return !e.releaseDate().isAfter(date) && date.isBefore(e.releaseDate().plusYears(SHELF_YEARS));
    }

    /** The shop item's spec — what we build with. */
    static Object item(ShopEntry e) {
        return PartPacks.spec(e.createStack());
    }

    /** Matching parts on the shelf at a date, else the newest matching one released; sorted by price. */
    static List<ShopEntry> shelf(List<ShopEntry> shelf, LocalDate date, Predicate<ShopEntry> match) {
        var live = new ArrayList<ShopEntry>();
        for (var e : shelf)
            if (onShelf(e, date) && match.test(e))
                live.add(e);
        // Nothing is current, so keep one part: the newest released match, the pricier on equal
        // dates. Parts released after the date are never picked, so the list can still come back
        // empty.
        if (live.isEmpty())
            shelf.stream()
                    .filter(e -> !e.releaseDate().isAfter(date) && match.test(e))
                    .max(Comparator.comparing(ShopEntry::releaseDate)
                            .thenComparingLong(ShopEntry::priceUsdCents))
                    .ifPresent(live::add);
        // Price ascending, then older first on equal price. byTier and the PSU findFirst both rely
        // on this order.
        live.sort(Comparator.comparingLong(ShopEntry::priceUsdCents).thenComparing(ShopEntry::releaseDate));
        return live;
    }

    static ShopEntry byTier(List<ShopEntry> sorted, Tier tier) {
        if (sorted.isEmpty())
            return null;
        return switch (tier) {
            case BUDGET -> sorted.get(0);
            // With one entry, all tiers get the same part. With four, this picks index 2, the
            // third cheapest.
            case PERFORMANCE -> sorted.get(sorted.size() / 2); // Even count: the pricier of the two middle ones.
            case HIGH_END -> sorted.get(sorted.size() - 1);
        };
    }

    /** Socket-compatible boards for a CPU, in the current window. */
    static List<ShopEntry> boardsFor(List<ShopEntry> shelf, LocalDate date, ProcessorSpec cpu) {
        // A CPU with no socket matches no board.
        return shelf(shelf, date, e -> e.category() == ShopCategory.MAINBOARD && item(e) instanceof MainboardSpec b
                && cpu.getSocket() != null && cpu.getSocket().fits(b.getSocket()));
    }

    private static List<Part> compose(Tier tier, LocalDate from, List<ShopEntry> shelf) {
        // CPU: only ones some board on the shelf fits; high-end prefers server CPUs, the others desktop ones.
        Predicate<ShopEntry> liveCpu = e -> item(e) instanceof ProcessorSpec p && p.getKind() == ProcessorKind.CPU
                && !boardsFor(shelf, from, p).isEmpty();
        var cpuShelf = shelf(shelf, from,
                liveCpu.and(e -> tier == Tier.HIGH_END
                        ? e.category() == ShopCategory.CPU_SERVER
                        : e.category() == ShopCategory.CPU_AMD || e.category() == ShopCategory.CPU_INTEL));
        // Widened to any CPU with a fitting board, so a tier still gets built when its preferred
        // kind is missing.
        if (cpuShelf.isEmpty())
            cpuShelf = shelf(shelf, from, liveCpu); // none of the preferred kind: any CPU.
        var cpuEntry = byTier(cpuShelf, tier);
        if (cpuEntry == null)
            return null;
        var cpu = (ProcessorSpec) item(cpuEntry);

        // Board: high-end takes the most CPU slots (then the priciest), the others the cheapest.
        var boardShelf = boardsFor(shelf, from, cpu);
        var boardEntry = switch (tier) {
            case HIGH_END -> boardShelf.stream()
                    .max(Comparator.<ShopEntry>comparingInt(e -> ((MainboardSpec) item(e)).getCpuSlots())
                            .thenComparingLong(ShopEntry::priceUsdCents)).orElseThrow();
            // The cheapest fitting board, since the list is price-ascending.
            default -> boardShelf.get(0);
        };
        var board = (MainboardSpec) item(boardEntry);

        var parts = new ArrayList<Part>();
        parts.add(new Part(boardEntry, 1));

        // At least one CPU, even on a board reporting zero CPU slots, and at most two.
        int cpuCount = Math.max(1, Math.min(2, board.getCpuSlots())); // up to two CPUs.
        parts.add(new Part(cpuEntry, cpuCount));
        // Only CPUs, and GPUs added below, count toward the draw that sizes the PSUs. RAM, drives
        // and fans do not.
        int draw = cpu.getPowerDrawPerTick() * cpuCount;

        int ramCap = Math.min(24, board.getRamSlots());
        var ram = byTier(shelf(shelf, from, e -> item(e) instanceof RamSpec r && board.supportsRam(r.getGeneration())),
                tier);
        // RAM is left out when the board has no RAM slots or no RAM generation it supports is
        // found.
        if (ram != null && ramCap > 0)
            parts.add(new Part(ram, Math.min(ramCap, switch (tier) {
                case BUDGET -> 2;
                case PERFORMANCE -> 4;
                case HIGH_END -> 8;
            })));

        int gpuSlots = Math.min(20, board.getNativeGpuSlots());
        if (tier != Tier.BUDGET && gpuSlots > 0) {
            Predicate<ShopEntry> isGpu = e -> item(e) instanceof ProcessorSpec p && p.getKind() == ProcessorKind.GPU;
            // Only high-end looks at datacenter GPUs first. Performance, and high-end with none
            // found, use NVIDIA or AMD cards.
            var gpuShelf = tier == Tier.HIGH_END
                    ? shelf(shelf, from, isGpu.and(e -> e.category() == ShopCategory.GPU_DATACENTER))
                    : List.<ShopEntry>of();
            if (gpuShelf.isEmpty())
                gpuShelf = shelf(shelf, from,
                        isGpu.and(e -> e.category() == ShopCategory.GPU_NVIDIA || e.category() == ShopCategory.GPU_AMD));
            var gpu = byTier(gpuShelf, tier);
            if (gpu != null) {
                // High-end fits up to two GPUs, performance exactly one.
                int count = tier == Tier.HIGH_END ? Math.min(2, gpuSlots) : 1;
                parts.add(new Part(gpu, count));
                draw += ((ProcessorSpec) item(gpu)).getPowerDrawPerTick() * count;
            }
        }

        int storeSlots = Math.min(12, board.getStorageSlots());
        var drive = byTier(shelf(shelf, from, e -> item(e) instanceof StorageSpec), tier);
        if (drive != null && storeSlots > 0)
            parts.add(new Part(drive, Math.min(storeSlots, tier == Tier.HIGH_END ? 2 : 1)));

        // Fans: one, two for high-end.
        int fanCap = Math.min(4, board.getFanSlots());
        var fan = byTier(shelf(shelf, from, e -> item(e) instanceof FanSpec), tier);
        if (fan != null && fanCap > 0)
            parts.add(new Part(fan, Math.min(fanCap, tier == Tier.HIGH_END ? 2 : 1)));

        // PSU: the cheapest one that covers the draw alone, else the strongest one, stacked as needed;
        // 12v-only PSUs are excluded.
        if (board.getPsuSlots() > 0) {
            // Draw times PSU_HEADROOM, rounded up. For example, a draw of 250 gives ceil(312.5) =
            // 313.
            int neededRate = (int) Math.ceil(draw * PSU_HEADROOM);
            var psuShelf = shelf(shelf, from,
                    e -> item(e) instanceof PsuSpec p && !p.isTwelveVoltOnly());
            var psu = psuShelf.stream()
                    .filter(e -> ((PsuSpec) item(e)).getMaxPowerThroughput() >= neededRate)
                    .findFirst() // cheapest that suffices; psuShelf is price-ascending
                    .orElseGet(() -> psuShelf.stream()
                            .max(Comparator.comparingInt(e -> ((PsuSpec) item(e)).getMaxPowerThroughput()))
                            .orElse(null)); // none suffices alone: the strongest one.
            if (psu != null) {
                // Floored at 1 so a PSU reporting zero throughput cannot cause a division by zero
                // below.
                int rate = Math.max(1, ((PsuSpec) item(psu)).getMaxPowerThroughput());
                // PSU count is the ceiling of neededRate over rate, kept between 1 and min(4, PSU
                // slots). For example, neededRate 375 with a 200-rate PSU gives (375 + 199) / 200
                // = 2 units. If the strongest PSU is still short, the count stops at the slot cap,
                // so the draw can stay uncovered.
                int count = Math.max(1, Math.min(Math.min(4, board.getPsuSlots()), (neededRate + rate - 1) / rate));
                parts.add(new Part(psu, count));
            }
        }
        return parts;
    }

 // ---------------------------------------------------------------------------------- item stamping

    /**
     * Assembles a pre-built: each part goes into its {@link ServerLayout} slot of a server item. The name shows the
     * CPU; with a {@code tag} it shows the GPUs if any are fitted ("2x ..."), else for {@code "XCH"} the drives when
     * more than one is fitted. A {@code tag} is passed to the name before the main part.
     */
    static ItemStack build(List<Part> parts, String nameKey, String fallback, String tag) {
        // Every ServerLayout slot index must fall within these 71 slots. Slot 0 holds the board.
        var slots = NonNullList.<ItemStack>withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        Component cpuName = null;
        Component gpuName = null;
        Component driveName = null;
        int cpu = 0, gpu = 0, ram = 0, psu = 0, drive = 0, fan = 0, riser = 0;
        int gpus = 0, drives = 0;
        for (var p : parts)
            for (int i = 0; i < p.count(); i++) {
                // One stack is created per unit, so a Part with count 2 fills two consecutive
                // slots of its kind.
                var stack = p.entry().createStack();
                if (PartPacks.spec(stack) instanceof MainboardSpec)
                    slots.set(0, stack);
                else if (PartPacks.spec(stack) instanceof ProcessorSpec proc && proc.getKind() == ProcessorKind.CPU) {
                    cpuName = stack.getItem().getDescription(); // the last CPU fitted names the server
                    slots.set(ServerLayout.cpuSlot(cpu++), stack);
                } else if (PartPacks.spec(stack) instanceof ProcessorSpec) {
                    gpuName = stack.getItem().getDescription(); // the last GPU fitted names the server
                    gpus++;
                    slots.set(ServerLayout.gpuSlot(gpu++), stack);
                } else if (PartPacks.spec(stack) instanceof RamSpec)
                    slots.set(ServerLayout.ramSlot(ram++), stack);
                else if (PartPacks.spec(stack) instanceof PsuSpec)
                    slots.set(ServerLayout.psuSlot(psu++), stack);
                else if (PartPacks.spec(stack) instanceof StorageSpec) {
                    driveName = stack.getItem().getDescription(); // the last drive fitted names the server
                    drives++;
                    slots.set(ServerLayout.storageSlot(drive++), stack);
                } else if (PartPacks.spec(stack) instanceof FanSpec)
                    slots.set(ServerLayout.fanSlot(fan++), stack);
                // Riser kits go into the riser slots.
                else if (stack.getItem() instanceof RiserKitItem)
                    slots.set(ServerLayout.riserSlot(riser++), stack);
            }

        var stack = new ItemStack(ModItems.SERVER.get());
        stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(slots));
        // With no CPU fitted, the name argument is empty.
        var name = cpuName != null ? cpuName : Component.empty();
        // With a tag: the GPUs if fitted, else for XCH several drives; otherwise the CPU (the default above).
        if (tag != null && gpus > 0 && gpuName != null)
            name = Component.literal(gpus + "x ").append(gpuName);
        else if (tag != null && gpus == 0 && drives > 1 && driveName != null && "XCH".equals(tag))
            name = Component.literal(drives + "x ").append(driveName);
        // Without a tag the name is the only format argument. With one, the tag comes first and
        // the name second.
        stack.set(DataComponents.ITEM_NAME, tag == null
                ? Component.translatableWithFallback(nameKey, fallback, name)
                : Component.translatableWithFallback(nameKey, fallback, tag, name));
        return stack;
    }
}
