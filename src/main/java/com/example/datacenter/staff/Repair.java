/*
 * Obtains replacement parts and whole prebuilt devices for repairs: first from a stock handler,
 * then, when buying is allowed, from the shop at a percentage of the shop price, charged to the
 * Supply's wallet. part() installs the new part into a cabinet and passes the removed one to the
 * Supply's Keeper. If nothing was swapped, it refunds a purchase or returns a shelf part through
 * the keeper. device() exchanges a prebuilt device in the same shelf-then-shop order. A Supply may
 * carry null stock, wallet or keeper, and each step checks for that.
 */
package com.example.datacenter.staff;

import com.example.datacenter.component.ComponentCondition;
import com.example.datacenter.component.Warranty;
import com.example.datacenter.machine.PrebuiltMachine;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.rack.BladeCabinet;
import com.example.datacenter.registry.ModDataComponents;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;
import com.example.datacenter.shop.ShopPricing;
import com.example.datacenter.wallet.Wallet;

import java.util.Optional;
import java.util.OptionalLong;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Replacement-part acquisition for repair transactions.
 */
public final class Repair {
    private Repair() {
    }

    /**
     * Callbacks that place part stacks: putBack returns whatever of the spare it could not put
     * away, and dispose must handle a removed or leftover stack completely.
     */
    public interface Keeper {
        ItemStack putBack(ItemStack spare);

        void dispose(ItemStack removed);
    }

    /**
     * Bundles where parts come from and who pays; percent scales every shop price this supply
     * pays, and stock, wallet and keeper may each be null.
     */
    public record Supply(IItemHandlerModifiable stock, Wallet wallet, int percent,
                         Keeper keeper) {
        /**
         * Scales by percent and rounds to the nearest cent, e.g. shopCents 1999 at percent 50
         * gives 999.5, which rounds to 1000.
         */
        public long price(long shopCents) {
            return Math.round(shopCents * percent / 100.0);
        }
    }

    /**
     * price is what was charged, or on NO_MONEY the amount the wallet could not cover, so callers
     * can wait for that sum.
     */
    public record Result(PartReplacement.Outcome outcome, ItemStack fitted, ItemStack removed, long price) {
        /**
         * Builds a result that fitted nothing, removed nothing and charged nothing.
         */
        static Result of(PartReplacement.Outcome outcome) {
            return new Result(outcome, ItemStack.EMPTY, ItemStack.EMPTY, 0);
        }
    }

    /**
     * Charges the full shop price (100 percent) to the workstation owner's wallet, and routes
     * returned and removed parts through the technician's stores.
     */
    public static Supply technicianSupply(ServerLevel level, TechnicianEntity technician, BlockPos pos,
                                          WorkstationBlockEntity workstation, IItemHandlerModifiable stock) {
        Keeper keeper = new Keeper() {
            @Override
            public ItemStack putBack(ItemStack spare) {
                return TechnicianStores.returnSpare(level, technician, stock, spare);
            }

            @Override
            public void dispose(ItemStack removed) {
                // Defective removed parts go to the depot first; whatever is left is stacked into
                // the stock, and any overflow is dropped at the centre of pos.
                ItemStack rest = removed;
                if (ComponentCondition.isDefective(rest)) {
                    rest = TechnicianStores.toDepot(level, technician, rest);
                }
                rest = ItemHandlerHelper.insertItemStacked(stock, rest, false);
                if (!rest.isEmpty()) {
                    Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5,
                            pos.getZ() + 0.5, rest);
                }
            }
        };
        return new Supply(stock, workstation.getOwner().wallet(level), 100, keeper);
    }

    /**
     * A null stock has no spare; findOnShelf signals a match with a non-negative slot.
     */
    public static boolean hasSpare(IItemHandlerModifiable stock, PartReplacement.Target target) {
        return stock != null
                && PartSourcing.findOnShelf(stock, target.board(), target.role(), target.dead()) >= 0;
    }

    /**
     * Takes a part from preselected, the shelf or the shop, installs it, and on a failed install
     * rolls back the payment or the shelf take.
     */
    public static Result part(ServerLevel level, BladeCabinet cabinet, PartReplacement.Target target,
                              Supply supply, boolean mayBuy, ItemStack preselected) {
        if (target == null) {
            return Result.of(PartReplacement.Outcome.NONE);
        }

        // A non-empty preselected stack is used as is, and the shelf is searched only when it is
        // empty.
        ItemStack fresh = preselected;
        if (fresh.isEmpty() && supply.stock() != null) {
            fresh = PartSourcing.takeFromShelf(supply.stock(), target.board(),
                    target.role(), target.dead());
        }
        // Defaults to FROM_SHELF, which covers both preselected and shelf parts; only the purchase
        // branch changes it.
        PartReplacement.Outcome outcome = PartReplacement.Outcome.FROM_SHELF;
        long paid = 0;
        boolean bought = false;

        if (fresh.isEmpty()) {
            if (!mayBuy) {
                return Result.of(PartReplacement.Outcome.NO_PART);
            }
            Optional<PartSourcing.Found> listing = PartSourcing.findReplacement(level,
                    target.board(), target.role(), target.dead());
            if (listing.isEmpty()) {
                return Result.of(PartReplacement.Outcome.NO_PART);
            }
            ShopEntry entry = listing.get().entry();
            // A price of zero or less is fitted without touching the wallet; a positive price
            // needs a wallet that accepts the spend, otherwise NO_MONEY returns with that price.
            long price = supply.price(ShopPricing.currentPriceUsdCents(entry, level));
            if (price > 0 && (supply.wallet() == null || !supply.wallet().trySpendUsdCents(price))) {
                return new Result(PartReplacement.Outcome.NO_MONEY, ItemStack.EMPTY, ItemStack.EMPTY, price);
            }
            paid = price;
            bought = true;
            fresh = entry.createStack();
            // The warranty starts at the current era date and is marked used when the listing's
            // category is USED.
            Warranty.stamp(fresh, MiningEra.currentDate(level), entry.category() == ShopCategory.USED);
            outcome = switch (listing.get().kind()) {
                case SAME_NEW -> PartReplacement.Outcome.BOUGHT;
                case SUCCESSOR_NEW -> PartReplacement.Outcome.BOUGHT_SUCCESSOR;
                case SAME_USED, SUCCESSOR_USED -> PartReplacement.Outcome.BOUGHT_USED;
                case WEAKER -> PartReplacement.Outcome.BOUGHT_WEAKER;
            };
        }

        ItemStack removed = PartReplacement.install(cabinet, target, fresh);
        // An empty removed stack means nothing was swapped: a purchase is undone by refunding
        // exactly what was paid, and a shelf or preselected part goes back through the keeper,
        // with anything putBack cannot place handed to dispose.
        if (removed.isEmpty()) {
            if (bought) {
                if (paid > 0 && supply.wallet() != null) {
                    supply.wallet().addUsdCents(paid);
                }
            } else if (supply.keeper() != null) {
                ItemStack back = supply.keeper().putBack(fresh);
                if (!back.isEmpty()) {
                    supply.keeper().dispose(back);
                }
            }
            return Result.of(PartReplacement.Outcome.NONE);
        }

        if (supply.keeper() != null) {
            supply.keeper().dispose(removed);
        }
        // Marks the cabinet dirty only when it is a block entity, so the swap is saved.
        if (cabinet instanceof BlockEntity be) {
            be.setChanged();
        }
        return new Result(outcome, fresh, removed, paid);
    }

    /**
     * Returns the first slot holding this device's item with no wear, or -1 for a null stock or no
     * match.
     */
    public static int findSpareDevice(IItemHandlerModifiable stock, PrebuiltMachine device) {
        if (stock == null) {
            return -1;
        }
        for (int i = 0; i < stock.getSlots(); i++) {
            ItemStack held = stock.getStackInSlot(i);
            if (!held.isEmpty() && held.getItem() == device.deviceItem() && isNewUnit(held)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isNewUnit(ItemStack unit) {
        // A stack without a WEAR value counts as wear 0, and so as new.
        return unit.getOrDefault(ModDataComponents.WEAR.get(), 0) <= 0;
    }

    public static boolean isDeadUnit(ItemStack unit) {
        // Dead once wear reaches PrebuiltMachine.WORN_OUT.
        return unit.getOrDefault(ModDataComponents.WEAR.get(), 0) >= PrebuiltMachine.WORN_OUT;
    }

    /**
     * Predicts device() without spending: it checks for a spare, then compares the balance against
     * the scaled shop price instead of attempting a charge.
     */
    public static boolean canSwapDevice(ServerLevel level, PrebuiltMachine device, Supply supply,
                                        boolean mayBuy) {
        if (findSpareDevice(supply.stock(), device) >= 0) {
            return true;
        }
        if (!mayBuy) {
            return false;
        }
        OptionalLong shop = DeviceExchange.shopPriceCents(level, device);
        if (shop.isEmpty()) {
            return false;
        }
        long price = supply.price(shop.getAsLong());
        return price <= 0 || (supply.wallet() != null && supply.wallet().getUsdCents() >= price);
    }

    public static Result device(ServerLevel level, PrebuiltMachine device, BlockEntity machine,
                                Supply supply, boolean mayBuy) {
        // If extracting the found spare yields nothing, this falls through to the purchase path.
        int spare = findSpareDevice(supply.stock(), device);
        if (spare >= 0) {
            ItemStack taken = supply.stock().extractItem(spare, 1, false);
            if (!taken.isEmpty()) {
                device.exchangeDevice();
                machine.setChanged();
                return new Result(PartReplacement.Outcome.FROM_SHELF, taken, ItemStack.EMPTY, 0);
            }
        }
        if (!mayBuy) {
            return Result.of(PartReplacement.Outcome.NO_PART);
        }
        OptionalLong shop = DeviceExchange.shopPriceCents(level, device);
        if (shop.isEmpty()) {
            return Result.of(PartReplacement.Outcome.NO_PART);
        }
        long price = supply.price(shop.getAsLong());
        if (price > 0 && (supply.wallet() == null || !supply.wallet().trySpendUsdCents(price))) {
            return new Result(PartReplacement.Outcome.NO_MONEY, ItemStack.EMPTY, ItemStack.EMPTY, price);
        }
        // On purchase, fitted is a fresh stack of the device item, and removed is always empty for
        // device exchanges.
        device.exchangeDevice();
        machine.setChanged();
        return new Result(PartReplacement.Outcome.BOUGHT, new ItemStack(device.deviceItem()),
                ItemStack.EMPTY, price);
    }

    public static boolean canSwapBoard(ServerLevel level, BladeCabinet cabinet, Supply supply,
                                       boolean mayBuy) {
        return BoardSwap.canSwap(level, cabinet, supply, mayBuy);
    }

    public static Optional<ItemStack> board(ServerLevel level, BladeCabinet cabinet, Supply supply,
                                            boolean mayBuy) {
        return BoardSwap.swap(level, cabinet, supply, mayBuy);
    }

    /**
     * True when the shop catalog has a listing for this stack.
     */
    static boolean listed(ItemStack stack) {
        return ShopCatalog.findEntryFor(stack).isPresent();
    }
}
