package com.example.datacenter.staff;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.ComponentCondition;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.component.Warranty;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.rack.BladeCabinet;
import com.example.datacenter.server.ServerCompatibility;
import com.example.datacenter.server.ServerLayout;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;
import com.example.datacenter.shop.ShopPricing;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/**
 * Replaces a dead mainboard in a blade cabinet with a working one from stock or the shop,
 * and refits any parts that the new board does not accept.
 *
 * <p>Of all workable boards, the one that keeps the most of the installed parts wins; a tie
 * goes to the cheaper one.
 */
public final class BoardSwap {

    private BoardSwap() {}

    /** Where one board or part comes from: a stock slot, or a line in the shop. */
    private record Source(int stockSlot, ShopEntry entry) {

        /**
         * A stock source has a null entry; callers tell the two kinds apart by testing entry() !=
         * null, never by the slot.
         */
        static Source stock(int slot) {
            return new Source(slot, null);
        }

        static Source shop(ShopEntry entry) {
            // -1 marks that there is no stock slot; it is never read for a shop source.
            return new Source(-1, entry);
        }
    }

    /** The chosen board, the roles whose parts must be replaced, their sources, and the total cost. */
    private record Plan(Source board, List<Integer> displaced, List<Source> refills,
                        long totalCents) { }

    /** The first bay whose mainboard is defective, or -1 if there is none. */
    public static int findDeadBoard(BladeCabinet cabinet) {
        for (int bay = 0; bay < cabinet.getBayCount(); bay++) {
            var server = cabinet.getInventory().getStackInSlot(bay);
            if (server.isEmpty()) continue;
            // Slot 0 of a server's contents holds its board; an empty slot or a non-board item
            // there is passed over.
            ItemStack board = slot(contents(server), 0);
            if (PartPacks.spec(board) instanceof MainboardSpec
                    && ComponentCondition.isDefective(board)) {
                return bay;
            }
        }
        return -1;
    }

    /** Whether this cabinet's dead board could be exchanged with what |supply| holds or,
     *  when |mayBuy|, can buy. */
    public static boolean canSwap(ServerLevel level, BladeCabinet cabinet, Repair.Supply supply,
                                  boolean mayBuy) {
        int bay = findDeadBoard(cabinet);
        // This runs the full planning pass, so true means swap would find a plan in the same world
        // state; stock, money or the bay may still change before swap runs.
        return bay >= 0 && plan(level, cabinet, bay, supply, mayBuy).isPresent();
    }

    /** The same check with this technician's workstation supply and purchasing skill. */
    public static boolean canSwap(ServerLevel level, TechnicianEntity technician,
                                  BladeCabinet cabinet) {
        WorkstationBlockEntity workstation = technician.workstationEntity();
        // Returns before building the supply when there is no workstation or no dead board.
        if (workstation == null || findDeadBoard(cabinet) < 0) return false;
        BlockPos pos = technician.getWorkstation();
        Repair.Supply supply = Repair.technicianSupply(level, technician, pos, workstation,
                TechnicianStores.of(technician));
        return canSwap(level, cabinet, supply, technician.has(TechnicianSkill.PURCHASING));
    }

    /** Swaps the dead board using this technician's supply. */
    public static Optional<ItemStack> swap(ServerLevel level, TechnicianEntity technician,
                                           BlockPos pos, BladeCabinet cabinet,
                                           WorkstationBlockEntity workstation) {
        Repair.Supply supply = Repair.technicianSupply(level, technician, pos,
                workstation, TechnicianStores.of(technician));
        return swap(level, cabinet, supply, technician.has(TechnicianSkill.PURCHASING));
    }

    /**
     * Swaps the dead board in the first bay that has one.
     *
     * @return the board that was fitted, or empty if nothing was swapped.
     *
     * <p>Money for everything bought is drawn before anything is taken from stock, and is
     * credited back if the fitting cannot be completed.
     */
    public static Optional<ItemStack> swap(ServerLevel level, BladeCabinet cabinet,
                                           Repair.Supply supply, boolean mayBuy) {
        int bay = findDeadBoard(cabinet);
        if (bay < 0) return Optional.empty();

        Optional<Plan> planned = plan(level, cabinet, bay, supply, mayBuy);
        if (planned.isEmpty()) return Optional.empty();
        Plan plan = planned.get();

        // Pay for all bought parts up front.
        Wallet wallet = supply.wallet();
        long total = plan.totalCents();
        // With nothing to buy no wallet is needed; otherwise a missing wallet or a failed spend
        // stops here, before any stock is touched.
        if (total > 0 && (wallet == null || !wallet.trySpendUsdCents(total))) {
            return Optional.empty();
        }

        // The server left the bay in the meantime; give the money back.
        ItemStack server = cabinet.getInventory().getStackInSlot(bay);
        if (server.isEmpty()) {
            refund(wallet, total);
            return Optional.empty();
        }
        // Sized to the full slot range so every displaced slot can be set; slots the stored
        // contents lack stay empty.
        NonNullList<ItemStack> parts = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        contents(server).copyInto(parts);

        // Bought parts get a warranty stamped with the world's current date.
        LocalDate today = MiningEra.currentDate(level);
        // Stock parts taken so far are tracked so they can be returned if anything is missing.
        List<ItemStack> withdrawn = new ArrayList<>();
        ItemStack fresh = take(level, supply, plan.board(), today, withdrawn);
        List<ItemStack> fitted = new ArrayList<>();
        boolean refitted = !fresh.isEmpty();
        // Stops at the first part that cannot be taken; on that path fitted is thrown away, so the
        // empty entry added for the failed part is never fitted.
        for (int i = 0; refitted && i < plan.displaced().size(); i++) {
            ItemStack part = take(level, supply, plan.refills().get(i), today, withdrawn);
            refitted = !part.isEmpty();
            fitted.add(part);
        }
        if (!refitted) {
            // Put taken stock back, dispose of what cannot be put back, and refund.
            if (supply.keeper() != null) {
                for (ItemStack part : withdrawn) {
                    // A part the stock will not take back goes to disposal instead.
                    ItemStack refused = supply.keeper().putBack(part);
                    if (!refused.isEmpty()) supply.keeper().dispose(refused);
                }
            }
            refund(wallet, total);
            return Optional.empty();
        }

        // Fit the new board and the refills; the old board and displaced parts go to the keeper.
        ItemStack taken = parts.get(0);
        parts.set(0, fresh);
        store(supply, taken);
        // displaced and fitted are index-aligned: fitted.get(i) goes into slot displaced.get(i),
        // and the part it replaces goes to the keeper.
        for (int i = 0; i < plan.displaced().size(); i++) {
            int slot = plan.displaced().get(i);
            store(supply, parts.get(slot));
            parts.set(slot, fitted.get(i));
        }

        // The contents component is a snapshot, so the edited list has to be set back on the
        // server stack for the swap to take effect.
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
        // Mark the cabinet dirty so the changed server is saved.
        if (cabinet instanceof BlockEntity entity) {
            entity.setChanged();
        }
        return Optional.of(fresh);
    }

    private static void refund(Wallet wallet, long cents) {
        // Mirrors the spend condition in swap: nothing is credited when nothing was charged or
        // there is no wallet.
        if (cents > 0 && wallet != null) wallet.addUsdCents(cents);
    }

    private static ItemStack take(ServerLevel level, Repair.Supply supply, Source source,
                                  LocalDate today, List<ItemStack> withdrawn) {
        // Shop parts are made fresh here, already paid for up front; stock parts are really
        // extracted one at a time and recorded in withdrawn.
        if (source.entry() != null) return stamped(source.entry(), today);
        ItemStack part = supply.stock().extractItem(source.stockSlot(), 1, false);
        if (!part.isEmpty()) withdrawn.add(part);
        return part;
    }

    // -- Planning --

    private static Optional<Plan> plan(ServerLevel level, BladeCabinet cabinet, int bay,
                                       Repair.Supply supply, boolean mayBuy) {
        ItemStack server = cabinet.getInventory().getStackInSlot(bay);
        if (server.isEmpty()) return Optional.empty();
        var contents = contents(server);
        // Shop availability depends on the world's date.
        LocalDate today = MiningEra.currentDate(level);

        // The best plan keeps the most installed parts; a tie goes to the cheaper one.
        Source bestBoard = null;
        List<Integer> bestDisplaced = null;
        List<Source> bestRefills = null;
        // bestKept starts at -1 so the first board that fits wins even if it keeps no parts.
        long bestCents = Long.MAX_VALUE;
        int bestKept = -1;

        // Candidate boards: working ones in stock and, if buying is allowed, those the shop sells.
        List<Source> candidates = new ArrayList<>();
        IItemHandlerModifiable stock = supply.stock();
        if (stock != null) {
            // Stock boards are listed before shop ones and by slot, so on a full tie in kept parts
            // and price the earliest of them wins.
            for (int i = 0; i < stock.getSlots(); i++) {
                ItemStack part = stock.getStackInSlot(i);
                if (!part.isEmpty() && PartPacks.spec(part) instanceof MainboardSpec
                        && !ComponentCondition.isDefective(part)) {
                    candidates.add(Source.stock(i));
                }
            }
        }
        if (mayBuy) {
            for (ShopEntry entry : ShopCatalog.entries()) {
                // The shop stack is created only to read its spec; vendor categories and entries
                // unavailable today or in this level are skipped.
                if (entry.category().isVendor() || !entry.isAvailableOn(today)
                        || !ShopCatalog.isAvailable(entry, level)
                        || !(PartPacks.spec(entry.createStack()) instanceof MainboardSpec)) continue;
                candidates.add(Source.shop(entry));
            }
        }

        for (Source source : candidates) {
            ItemStack board = source.entry() != null ? source.entry().createStack()
                    : stock.getStackInSlot(source.stockSlot());
            if (!(PartPacks.spec(board) instanceof MainboardSpec spec)) continue;

            List<Integer> displaced = new ArrayList<>();
            List<Source> sources = new ArrayList<>();
            // Stock already promised to this plan, per slot, so one pile is not counted twice.
            Map<Integer, Integer> reserved = new HashMap<>();
            long price = 0;
            // A board from stock costs nothing; a bought one is priced.
            if (source.entry() != null) {
                price = supply.price(ShopPricing.currentPriceUsdCents(source.entry(), level));
            } else {
                // The board itself uses one item from its stock slot. Example: a slot holding a
                // single board is then fully reserved, so findInStock cannot offer it again as a
                // refill.
                reserved.merge(source.stockSlot(), 1, Integer::sum);
            }
            int kept = 0;
            boolean fits = true;

            for (int slot = 0; slot < ServerLayout.SIZE && fits; slot++) {
                // Slot 0 is the board being replaced, so only the other slots are checked.
                if (slot == 0) continue;
                ItemStack part = slot(contents, slot);
                if (part.isEmpty()) continue;
                // kept counts only parts the new board accepts as they are; replaced parts add to
                // the price, not to kept.
                if (ServerCompatibility.isValidFor(spec, slot, part)) {
                    kept++;
                    continue;
                }
                // A part the board does not accept must be replaced from stock or the shop,
                // or this board cannot be used.
                int stockSlot = findInStock(stock, spec, slot, part, reserved);
                if (stockSlot >= 0) {
                    reserved.merge(stockSlot, 1, Integer::sum);
                    displaced.add(slot);
                    sources.add(Source.stock(stockSlot));
                    continue;
                }
                // Without buying, a part with no stock replacement rules this board out.
                if (!mayBuy) { fits = false; continue; }
                Optional<ShopEntry> replacement =
                        PartSourcing.cheapest(level, spec, slot, part, today, false, true);
                // Retry the shop lookup with the other option if the first finds nothing.
                if (replacement.isEmpty()) {
                    replacement = PartSourcing.cheapest(level, spec, slot, part, today, true, true);
                }
                if (replacement.isEmpty()) { fits = false; continue; }
                displaced.add(slot);
                sources.add(Source.shop(replacement.get()));
                price += supply.price(
                        ShopPricing.currentPriceUsdCents(replacement.get(), level));
            }
            if (!fits) continue;
            // The most parts kept wins; a tie on that is settled for the cheaper board.
            if (kept > bestKept || (kept == bestKept && price < bestCents)) {
                bestKept = kept;
                bestCents = price;
                bestBoard = source;
                bestDisplaced = displaced;
                bestRefills = sources;
            }
        }

        return bestBoard == null
                ? Optional.empty()
                : Optional.of(new Plan(bestBoard, bestDisplaced, bestRefills, bestCents));
    }

    /** The first stock slot with a working, not doomed part that fits |slot| on |board|, is at
     *  least as good as |worn| and still has some left after what the plan has promised, or -1. */
    private static int findInStock(IItemHandlerModifiable stock, MainboardSpec board, int slot,
                                   ItemStack worn, Map<Integer, Integer> commitments) {
        if (stock == null) return -1;
        for (int s = 0; s < stock.getSlots(); s++) {
            ItemStack offered = stock.getStackInSlot(s);
            // A slot is offered only while its count is above what this plan has already reserved
            // there. Example: a count of 2 with 2 reserved is skipped; a count of 3 with 2
            // reserved is offered.
            if (offered.isEmpty() || offered.getCount() <= commitments.getOrDefault(s, 0)
                    || ComponentCondition.isDefective(offered)
                    || PartReplacement.isDoomed(offered)
                    || !ServerCompatibility.isValidFor(board, slot, offered)
                    || !ServerCompatibility.atLeastAsGood(worn, offered)) continue;
            return s;
        }
        return -1;
    }

    // -- Fitting --

    /** A shop part as the shop makes one, with a warranty stamped from today. */
    private static ItemStack stamped(ShopEntry entry, LocalDate today) {
        ItemStack stack = entry.createStack();
        // Entries from the USED category are passed on as such to the warranty stamp.
        Warranty.stamp(stack, today, entry.category() == ShopCategory.USED);
        return stack;
    }

    /** Hands a removed part to the supply's keeper to dispose of. */
    private static void store(Repair.Supply supply, ItemStack worn) {
        if (worn.isEmpty() || supply.keeper() == null) return;
        supply.keeper().dispose(worn);
    }

    private static ItemContainerContents contents(ItemStack server) {
        // A server stack without container data reads as empty contents, not null.
        return server.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
    }

    private static ItemStack slot(ItemContainerContents contents, int index) {
        // Indexes past the stored contents read as empty, so short containers need no special
        // handling.
        return index < contents.getSlots() ? contents.getStackInSlot(index) : ItemStack.EMPTY;
    }
}
