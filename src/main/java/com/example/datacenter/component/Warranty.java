package com.example.datacenter.component;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.registry.ModAdvancements;
import com.example.datacenter.registry.ModDataComponents;

import java.time.LocalDate;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/**
 * Hardware warranty: every part stamps its purchase day and a warranty period into its item.
 * Whether it is still covered is computed from the two stamped values and the given day, so no
 * state lives on a server object.
 */
public final class Warranty {
    /** Warranty period of used parts. */
    public static final int USED_DAYS = 30;
    /** Warranty period of mining GPUs. */
    public static final int MINING_GPU_DAYS = 90;

    private Warranty() {
    }

    /** The warranty period of a part: 7 years for PSUs, 10 for RAM, 2 for fans, 3 for everything else. */
    public static int daysFor(Reliability.Kind kind, boolean used) {
        // Used parts get the flat 30 days whatever their kind.
        if (used) {
            return USED_DAYS;
        }
        return switch (kind) {
            // Periods count 365-day years with no leap days, e.g. a PSU gets 7 * 365 = 2555 days.
            case PSU -> 7 * 365;
            case RAM -> 10 * 365;
            case FAN -> 2 * 365;
            default -> 3 * 365;
        };
    }

    /** Stamp purchase date and warranty period into a freshly bought part. */
    public static void stamp(ItemStack stack, LocalDate purchased, boolean used) {
        // Empty stacks and parts that cannot take damage get no stamps, so expiresOn stays empty
        // and covers() is false for them.
        if (stack.isEmpty() || !stack.isDamageableItem()) {
            return;
        }
        stack.set(ModDataComponents.PURCHASED_DAY.get(), purchased.toEpochDay());
        // Precedence is used, then mining GPU, then kind; a used mining GPU gets 30 days, not 90.
        int days = used
                ? USED_DAYS
                : PartPacks.spec(stack) instanceof MiningGpuSpec
                        ? MINING_GPU_DAYS
                        : daysFor(Reliability.kindOf(stack), false);
        stack.set(ModDataComponents.WARRANTY_DAYS.get(), days);
    }

    /** The last covered day, or empty for parts without stamps. */
    public static Optional<LocalDate> expiresOn(ItemStack stack) {
        Long purchased = stack.get(ModDataComponents.PURCHASED_DAY.get());
        Integer days = stack.get(ModDataComponents.WARRANTY_DAYS.get());
        if (purchased == null || days == null) {
            return Optional.empty();
        }
        // Example: bought on epoch day 100 with 30 days, the last covered day is epoch day 130.
        return Optional.of(LocalDate.ofEpochDay(purchased).plusDays(days));
    }

    /** Stamp-free parts are always "out of warranty". */
    public static boolean covers(ItemStack stack, LocalDate today) {
        // Inclusive: the expiry day itself is still covered.
        return expiresOn(stack).map(exp -> !today.isAfter(exp)).orElse(false);
    }

    /**
     * The manufacturer's new part: a fresh copy of the failed item that keeps its purchase and
     * warranty stamps; awards the part-failed and RMA advancements at the machine.
     */
    public static ItemStack replacement(ItemStack failed, ServerLevel level, BlockPos machine) {
        // A new stack of count 1, so only the two stamps carry over; damage and other components
        // of the failed stack do not.
        ItemStack fresh = new ItemStack(failed.getItem(), 1);
        Long purchased = failed.get(ModDataComponents.PURCHASED_DAY.get());
        Integer days = failed.get(ModDataComponents.WARRANTY_DAYS.get());
        // Each stamp is copied on its own; a missing one stays missing, which leaves the
        // replacement out of warranty.
        if (purchased != null) {
            fresh.set(ModDataComponents.PURCHASED_DAY.get(), purchased);
        }
        if (days != null) {
            fresh.set(ModDataComponents.WARRANTY_DAYS.get(), days);
        }
        ModAdvancements.awardAt(level, machine, "operations/part_failed");
        ModAdvancements.awardAt(level, machine, "operations/rma");
        return fresh;
    }
}
