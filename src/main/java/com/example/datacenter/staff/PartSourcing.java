package com.example.datacenter.staff;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.ComponentCondition;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.server.ServerCompatibility;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;
import com.example.datacenter.shop.ShopPricing;

import java.time.LocalDate;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/**
 * Finds replacement parts.
 *
 * <p>{@link #takeFromShelf} picks a part from a shelf; {@link #findReplacement}
 * searches the shop catalog, trying the same model new, a successor new, the same
 * model used, a successor used, and finally the strongest part that fits.
 */
public final class PartSourcing {

    private PartSourcing() {
    }

    /**
     * Extracts the best replacement from the shelf, or {@link ItemStack#EMPTY} if none fits.
     */
    public static ItemStack takeFromShelf(IItemHandlerModifiable shelf, MainboardSpec board,
                                          int layoutSlot, ItemStack dead) {
        int slot = findOnShelf(shelf, board, layoutSlot, dead);
        // Only when findOnShelf returned -1 is the shelf left untouched. Otherwise exactly one
        // item is removed from that slot.
        return slot < 0 ? ItemStack.EMPTY : shelf.extractItem(slot, 1, false);
    }

    /** The shelf index to take, or -1 if nothing fits. */
    public static int findOnShelf(IItemHandler shelf, MainboardSpec board, int layoutSlot,
                                  ItemStack dead) {
        // A healthy part is only swapped for an upgrade; a defective or doomed one for anything worth fitting.
        boolean downgradeOk = ComponentCondition.isDefective(dead) || PartReplacement.isDoomed(dead);
        // The first worth-fitting part that is at least as good. A same-model part found later
        // still wins, so the loop cannot stop here.
        int fallback = -1;
        for (int i = 0; i < shelf.getSlots(); i++) {
            ItemStack candidate = shelf.getStackInSlot(i);
            if (candidate.isEmpty() || !ServerCompatibility.isValidFor(board, layoutSlot, candidate)) {
                continue;
            }
            // A healthy part takes the first upgrade in shelf order. Upgrades are not ranked
            // against each other.
            if (!downgradeOk) {
                if (PartReplacement.isUpgrade(dead, candidate)) {
                    return i;
                }
            } else if (PartReplacement.worthFitting(dead, candidate)) {
                if (PartPacks.sameModel(candidate, dead)) {
                    return i;
                }
                if (fallback < 0 && ServerCompatibility.atLeastAsGood(dead, candidate)) {
                    fallback = i;
                }
            }
        }
        return fallback;
    }

    /** Which step of the search produced the part. */
    public enum Kind {
        SAME_NEW, SUCCESSOR_NEW, SAME_USED, SUCCESSOR_USED, WEAKER
    }

    public record Found(ShopEntry entry, Kind kind) {
    }

    /**
     * The shop entry that should replace {@code dead}, or empty if the catalog has
     * nothing available that fits the slot.
     */
    public static Optional<Found> findReplacement(ServerLevel level, MainboardSpec board,
                                                   int layoutSlot, ItemStack dead) {
        // The date is read once, so all five steps judge availability on the same day.
        LocalDate today = MiningEra.currentDate(level);

        // 1. The same model, brand new.
        Optional<ShopEntry> sameNew = ShopCatalog.findEntryFor(dead)
                .filter(e -> e.category() != ShopCategory.USED)
                .filter(e -> e.isAvailableOn(today) && ShopCatalog.isAvailable(e, level));
        if (sameNew.isPresent()) {
            return Optional.of(new Found(sameNew.get(), Kind.SAME_NEW));
        }

        // 2. The cheapest new successor that is at least as good.
        Optional<ShopEntry> successorNew = cheapest(level, board, layoutSlot, dead, today, false, true);
        if (successorNew.isPresent()) {
            return Optional.of(new Found(successorNew.get(), Kind.SUCCESSOR_NEW));
        }

        // 3. The same model, used.
        Optional<ShopEntry> sameUsed = sameUsedListing(level, dead, today);
        if (sameUsed.isPresent()) {
            return Optional.of(new Found(sameUsed.get(), Kind.SAME_USED));
        }

        // 4. The cheapest used successor that is at least as good.
        Optional<ShopEntry> successorUsed = cheapest(level, board, layoutSlot, dead, today, true, true);
        if (successorUsed.isPresent()) {
            return Optional.of(new Found(successorUsed.get(), Kind.SUCCESSOR_USED));
        }

        // 5. The strongest part that fits, even if weaker.
        return bestThatFits(level, board, layoutSlot, dead, today)
                .map(e -> new Found(e, Kind.WEAKER));
    }

    /** The first available used listing of the same model. */
    private static Optional<ShopEntry> sameUsedListing(ServerLevel level, ItemStack dead, LocalDate today) {
        for (ShopEntry entry : ShopCatalog.entries()) {
            if (entry.category() != ShopCategory.USED || !entry.isAvailableOn(today)
                    || !ShopCatalog.isAvailable(entry, level)) {
                continue;
            }
            // A stack is built for every used listing just to compare models. The first match in
            // catalog order is returned.
            if (PartPacks.sameModel(entry.createStack(), dead)) {
                return Optional.of(entry);
            }
        }
        return Optional.empty();
    }

    /** Cheapest fitting part of another model in one condition class. {@code mustNotBeWorse}
     *  keeps only parts at least as good as {@code dead}. */
    public static Optional<ShopEntry> cheapest(ServerLevel level, MainboardSpec board,
                                                int layoutSlot, ItemStack dead, LocalDate today,
                                                boolean used, boolean mustNotBeWorse) {
        ShopEntry bestEntry = null;
        long bestPrice = Long.MAX_VALUE;
        for (ShopEntry entry : ShopCatalog.entries()) {
            // Vendor categories never count. The USED test against the flag selects new or used
            // listings.
            if (entry.category().isVendor() || (entry.category() == ShopCategory.USED) != used
                    || !entry.isAvailableOn(today) || !ShopCatalog.isAvailable(entry, level)) {
                continue;
            }
            ItemStack candidate = entry.createStack();
            // The same model is excluded, so steps 2 and 4 only yield other models. Steps 1 and 3
            // cover the same model.
            if (PartPacks.sameModel(candidate, dead)
                    || !ServerCompatibility.isValidFor(board, layoutSlot, candidate)
                    || (mustNotBeWorse && !ServerCompatibility.atLeastAsGood(dead, candidate))) {
                continue;
            }
            long price = ShopPricing.currentPriceUsdCents(entry, level);
            // A strict comparison, so on equal prices the earliest catalog entry is kept.
            if (price < bestPrice) {
                bestPrice = price;
                bestEntry = entry;
            }
        }
        return Optional.ofNullable(bestEntry);
    }

    /**
     * Unlike cheapest, this takes new and used listings alike, allows the same model and ignores
     * price.
     */
    private static Optional<ShopEntry> bestThatFits(ServerLevel level, MainboardSpec board,
                                                     int layoutSlot, ItemStack dead, LocalDate today) {
        ShopEntry bestEntry = null;
        ItemStack bestStack = ItemStack.EMPTY;
        for (ShopEntry entry : ShopCatalog.entries()) {
            if (entry.category().isVendor() || !entry.isAvailableOn(today)
                    || !ShopCatalog.isAvailable(entry, level)) {
                continue;
            }
            ItemStack candidate = entry.createStack();
            if (!ServerCompatibility.isValidFor(board, layoutSlot, candidate)) {
                continue;
            }
            if (bestStack.isEmpty()) {
                bestEntry = entry;
                bestStack = candidate;
            } else if (ServerCompatibility.atLeastAsGood(bestStack, candidate)
                    && !ServerCompatibility.atLeastAsGood(candidate, bestStack)) {
                bestEntry = entry;
                bestStack = candidate;
            }
        }
        return Optional.ofNullable(bestEntry);
    }
}
