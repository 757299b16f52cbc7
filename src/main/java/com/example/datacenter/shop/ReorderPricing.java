package com.example.datacenter.shop;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.server.ServerLayout;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.IntUnaryOperator;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

/**
 * Reorder pricing for prebuilt servers: a server is quoted at {@value MARKUP}
 * times the current shop price of its installed parts, and a reorder builds
 * a new server from fresh copies of those same parts.
 *
 * <p>Only the mainboard and occupied slots the board provides are counted.
 * Any part that has no released, available shop entry makes the quote or
 * reorder fail.</p>
 */
public final class ReorderPricing {

    /** Multiplier applied to the summed part prices. */
    public static final double MARKUP = 1.05;

    private ReorderPricing() {
    }

    /** Price quoted for a prebuilt server stack, or empty when any part can't be ordered. */
    public static Optional<Long> computePriceUsdCents(ItemStack serverStack, Level level) {
        // A stack without a container reads as empty, so it fails the mainboard check below.
        ItemContainerContents contents = serverStack.getOrDefault(
                DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        // Slot 0 must hold a mainboard; the board's slot counts decide which other slots are
        // priced.
        if (!(PartPacks.spec(component(contents, 0)) instanceof MainboardSpec mainboard)) {
            return Optional.empty();
        }
        long cost = 0;
        // Parts in slots beyond what the board provides are neither priced nor copied.
        for (int role : activeRoles(contents, mainboard)) {
            Optional<Long> price = priceOf(component(contents, role), level);
            if (price.isEmpty()) {
                return Optional.empty();
            }
            cost += price.get();
        }
        // The markup is applied once to the sum, then rounded. Example: 15001 × 1.05 = 15751.05,
        // quoted as 15751.
        return Optional.of(Math.round(cost * MARKUP));
    }

    /**
     * A new server holding fresh copies of the stack's parts, or
     * {@link ItemStack#EMPTY} when it has no mainboard or any part can't be
     * ordered.
     */
    public static ItemStack buildDuplicate(ItemStack serverStack, Level level) {
        ItemContainerContents contents = serverStack.getOrDefault(
                DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        if (!(PartPacks.spec(component(contents, 0)) instanceof MainboardSpec mainboard)) {
            return ItemStack.EMPTY;
        }
        // Fresh parts keep their original role index. Slots not listed by activeRoles stay empty.
        NonNullList<ItemStack> parts = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        for (int role : activeRoles(contents, mainboard)) {
            ItemStack fresh = freshCopy(component(contents, role), level);
            if (fresh.isEmpty()) {
                return ItemStack.EMPTY;
            }
            parts.set(role, fresh);
        }
        // Only the container is set on the new stack, so other data on the original stack is not
        // carried over.
        ItemStack result = new ItemStack(serverStack.getItem());
        result.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
        return result;
    }

    /** The mainboard slot plus every occupied slot the board provides. */
    private static List<Integer> activeRoles(ItemContainerContents contents, MainboardSpec mainboard) {
        // The caps per slot kind match the ones the purpose builds use.
        List<Integer> roles = new ArrayList<>();
        roles.add(0);
        addRange(roles, contents, Math.min(4, mainboard.getPsuSlots()), ServerLayout::psuSlot);
        addRange(roles, contents, Math.min(2, mainboard.getCpuSlots()), ServerLayout::cpuSlot);
        addRange(roles, contents, Math.min(20, mainboard.getGpuSlots()), ServerLayout::gpuSlot);
        addRange(roles, contents, Math.min(24, mainboard.getRamSlots()), ServerLayout::ramSlot);
        addRange(roles, contents, Math.min(12, mainboard.getStorageSlots()), ServerLayout::storageSlot);
        addRange(roles, contents, Math.min(4, mainboard.getFanSlots()), ServerLayout::fanSlot);
        addRange(roles, contents, Math.min(4, mainboard.getRiserKitSlots()), ServerLayout::riserSlot);
        return roles;
    }

    private static void addRange(List<Integer> roles, ItemContainerContents contents, int count,
                                 IntUnaryOperator slotFn) {
        for (int i = 0; i < count; i++) {
            int role = slotFn.applyAsInt(i);
            // Empty slots are skipped, so they neither cost anything nor fail the quote.
            if (!component(contents, role).isEmpty()) {
                roles.add(role);
            }
        }
    }

    private static Optional<Long> priceOf(ItemStack stack, Level level) {
        return orderable(stack, level).map(entry -> ShopPricing.currentPriceUsdCents(entry, level));
    }

    private static ItemStack freshCopy(ItemStack stack, Level level) {
        return orderable(stack, level).map(ShopEntry::createStack).orElse(ItemStack.EMPTY);
    }

    /** The stack's shop entry if it is released and available today, or empty. */
    private static Optional<ShopEntry> orderable(ItemStack stack, Level level) {
        // Release and availability are judged at the date MiningEra reports for this level.
        LocalDate today = MiningEra.currentDate(level);
        return ShopCatalog.findEntryFor(stack)
                .filter(entry -> entry.releasedOn(today) && ShopCatalog.isAvailable(entry, level));
    }

    private static ItemStack component(ItemContainerContents contents, int role) {
        // Roles past the container's size read as empty, so a shorter container acts like one with
        // empty slots.
        return role < contents.getSlots() ? contents.getStackInSlot(role) : ItemStack.EMPTY;
    }
}
