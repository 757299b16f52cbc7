package com.example.datacenter.shop;

import com.example.datacenter.DataCenterMod;
import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.FanSpec;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.component.ProcessorKind;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.component.PsuSpec;
import com.example.datacenter.component.RamSpec;
import com.example.datacenter.component.StorageSpec;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.server.ServerLayout;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

/**
 * Lists complete, second-hand servers on the used market: one listing per
 * mainboard, built from a fitting CPU, RAM and, where the board has slots
 * for them, a power supply, a drive and a fan, priced as the sum of its
 * parts. A board without any fitting CPU gets no listing.
 */
public final class UsedServers {

    private UsedServers() {}

    /** The listings this class registered, tracked by identity. */
    private static final Set<ShopEntry> LISTED = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Membership is by identity, so only the very objects registered here count; an equal-looking
     * entry from elsewhere does not.
     */
    static boolean contains(ShopEntry entry) {
        return LISTED.contains(entry);
    }

    /**
     * What {@code generic} costs as a used server listing: the parts' price
     * plus the chassis' current price at the sell-back rate, plus one.
     */
    static long usedPriceUsdCents(long generic, Level level) {
        // A chassis missing from the catalog adds nothing. For example, parts at 10000 cents and a
        // chassis at 4000 with a factor of 0.5 give 10000 + 2000 + 1 = 12001.
        long chassis = ShopCatalog.findEntryFor(ModItems.SERVER.get())
                .map(entry -> ShopPricing.currentPriceUsdCents(entry, level))
                .orElse(0L);
        return generic + Math.round(chassis * ShopPricing.sellBackFactor()) + 1L;
    }

    private record Part(ShopEntry entry, int count) {}


    /** Parts are chosen as of this many years after the board's release. */
    private static final int BUILD_YEARS_AFTER_BOARD = 1;

    /** PSU headroom over the CPUs' rated draw. */
    private static final double PSU_HEADROOM = 1.25;

    private static boolean registered;

    public static void registerAll() {
        // Repeat calls do nothing, so listings are never registered twice.
        if (registered) {
            return;
        }
        registered = true;
        // Listings are composed from this snapshot rather than from ShopCatalog.entries(), which
        // the loop below adds to.
        List<ShopEntry> catalog = new ArrayList<>();
        for (ShopEntry entry : ShopCatalog.entries()) {
            // Only regular parts: no used listings, vendor wares or early-catalog entries.
            if (entry.category() != ShopCategory.USED && !entry.category().isVendor()
                    && !EarlyCatalog.contains(entry)) {
                catalog.add(entry);
            }
        }
        int added = 0;
        for (ShopEntry board : catalog) {
            // Both the category and the stack's spec must say mainboard; the spec is cast in
            // compose.
            if (board.category() != ShopCategory.MAINBOARD
                    || !(PartPacks.spec(board.createStack()) instanceof MainboardSpec)) {
                continue;
            }
            ShopEntry listing = compose(board, catalog);
            if (listing != null) {
                ShopCatalog.register(listing);
                LISTED.add(listing);
                added++;
            }
        }
        DataCenterMod.LOGGER.info("Used market: {} complete servers listed.", added);
    }

    /**
     * One complete server around {@code boardEntry}, or {@code null} if no
     * CPU fits the board.
     */
    private static ShopEntry compose(ShopEntry boardEntry, List<ShopEntry> catalog) {
        MainboardSpec board = (MainboardSpec) PartPacks.spec(boardEntry.createStack());
        // CPUs are chosen as of this date, not the board's release.
        LocalDate built = boardEntry.releaseDate().plusYears(BUILD_YEARS_AFTER_BOARD);

        // The CPUs — if there are none to be had, there is no server.
        ShopEntry cpu = pick(catalog, built, e -> {
            Object spec = PartPacks.spec(e.createStack());
            return spec instanceof ProcessorSpec p
                    && p.getKind() == ProcessorKind.CPU
                    && p.getSocket() != null
                    && p.getSocket().fits(board.getSocket());
        });
        if (cpu == null) {
            return null;
        }
        // Clamped to 1..2: a board reporting 0 CPU slots still gets one CPU, and a 4-slot board
        // gets two.
        int cpus = Math.max(1, Math.min(2, board.getCpuSlots()));
        // Total draw for all CPUs. For example, 95 per tick × 2 = 190, so the preferred PSU needs
        // a throughput of at least 237.5.
        int draw = ((ProcessorSpec) PartPacks.spec(cpu.createStack())).getPowerDrawPerTick() * cpus;
        // pick may fall back to a CPU released after the build date; the remaining parts are then
        // chosen no earlier than that CPU.
        LocalDate asOf = cpu.releaseDate().isAfter(built) ? cpu.releaseDate() : built;

        List<Part> parts = new ArrayList<>();
        parts.add(new Part(boardEntry, 1));
        parts.add(new Part(cpu, cpus));

        // Up to two sticks of a generation the board supports.
        int ramSlots = Math.min(24, board.getRamSlots());
        ShopEntry ram = ramSlots > 0
                ? pick(catalog, asOf, e -> {
                    Object spec = PartPacks.spec(e.createStack());
                    return spec instanceof RamSpec r && board.supportsRam(r.getGeneration());
                })
                : null;
        if (ram != null) {
            // Two sticks at most, or one when the board has a single RAM slot.
            parts.add(new Part(ram, Math.min(2, ramSlots)));
        }
        if (board.getPsuSlots() > 0) {
            // Prefer a non-12V-only PSU that covers the CPUs' draw with headroom.
            Predicate<ShopEntry> atx = e -> {
                Object spec = PartPacks.spec(e.createStack());
                return spec instanceof PsuSpec psu && !psu.isTwelveVoltOnly();
            };
            ShopEntry psu = pick(catalog, asOf, atx.and(e -> {
                PsuSpec p = (PsuSpec) PartPacks.spec(e.createStack());
                return p.getMaxPowerThroughput() >= draw * PSU_HEADROOM;
            }));
            if (psu == null) {
                // With no PSU strong enough, any non-12V-only PSU is taken, whatever its
                // throughput.
                psu = pick(catalog, asOf, atx);
            }
            if (psu != null) {
                parts.add(new Part(psu, 1));
            }
        }
        if (board.getStorageSlots() > 0) {
            ShopEntry drive = pick(catalog, asOf, e -> PartPacks.spec(e.createStack()) instanceof StorageSpec);
            if (drive != null) {
                parts.add(new Part(drive, 1));
            }
        }
        if (board.getFanSlots() > 0) {
            ShopEntry fan = pick(catalog, asOf, e -> PartPacks.spec(e.createStack()) instanceof FanSpec);
            if (fan != null) {
                parts.add(new Part(fan, 1));
            }
        }

        long price = 0;
        // The listing's release date is the newest part's, never earlier than the board's. Its
        // price uses each part's new price times its count.
        LocalDate youngest = boardEntry.releaseDate();
        for (Part part : parts) {
            price += part.entry().priceUsdCents() * part.count();
            if (part.entry().releaseDate().isAfter(youngest)) {
                youngest = part.entry().releaseDate();
            }
        }
        // The supplier captures an unmodifiable copy, so every bought server is built from the
        // same parts.
        List<Part> frozen = List.copyOf(parts);
        return new ShopEntry(ShopCategory.USED, () -> build(frozen), price, youngest);
    }

    /**
     * The newest (then priciest) fitting entry released by {@code date}, or
     * else the earliest-released fitting one; {@code null} if none fits.
     */
    private static ShopEntry pick(List<ShopEntry> catalog, LocalDate date, Predicate<ShopEntry> fits) {
        Comparator<ShopEntry> byDateThenPrice = Comparator
                .comparing(ShopEntry::releaseDate)
                .thenComparingLong(ShopEntry::priceUsdCents);
        // Of the parts out by the date, the newest wins, with the higher price breaking ties. If
        // none is out yet, the one released first is taken.
        return catalog.stream()
                .filter(fits)
                .filter(e -> !e.releaseDate().isAfter(date))
                .max(byDateThenPrice)
                .orElseGet(() -> catalog.stream()
                        .filter(fits)
                        .min(Comparator.comparing(ShopEntry::releaseDate))
                        .orElse(null));
    }

    private static ItemStack build(List<Part> parts) {
        // Slot 0 holds the board; the other positions come from ServerLayout.
        NonNullList<ItemStack> slots = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        Component cpuName = Component.empty();
        int cpu = 0;
        int ram = 0;
        for (Part part : parts) {
            for (int n = 0; n < part.count(); n++) {
                // Each unit gets its own used copy, so a count of 2 yields two separate stacks.
                ItemStack stack = UsedMarket.usedCopy(part.entry().createStack());
                if (PartPacks.spec(stack) instanceof MainboardSpec) {
                    slots.set(0, stack);
                } else if (PartPacks.spec(stack) instanceof ProcessorSpec) {
                    // The name follows the last CPU placed; without a CPU it stays empty.
                    cpuName = stack.getItem().getDescription();
                    slots.set(ServerLayout.cpuSlot(cpu++), stack);
                } else if (PartPacks.spec(stack) instanceof RamSpec) {
                    slots.set(ServerLayout.ramSlot(ram++), stack);
                } else if (PartPacks.spec(stack) instanceof PsuSpec) {
                    // Only one PSU, drive and fan are ever added, so each goes to that kind's
                    // first slot.
                    slots.set(ServerLayout.psuSlot(0), stack);
                } else if (PartPacks.spec(stack) instanceof StorageSpec) {
                    slots.set(ServerLayout.storageSlot(0), stack);
                } else if (PartPacks.spec(stack) instanceof FanSpec) {
                    slots.set(ServerLayout.fanSlot(0), stack);
                }
            }
        }
        ItemStack server = new ItemStack(ModItems.SERVER.get());
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(slots));
        server.set(DataComponents.ITEM_NAME,
                Component.translatableWithFallback("item.datacenter.server.used", "Used Server - %s", cpuName));
        return server;
    }
}
