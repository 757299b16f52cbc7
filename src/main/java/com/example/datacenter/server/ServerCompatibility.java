/*
 * Decides which parts a server accepts and which parts may stand in for a failed one. isValidFor
 * turns a slot number back into its family and index through indexIn and the ServerLayout slot
 * functions. It then checks the part's spec against the mainboard's slot count and features for
 * that family. atLeastAsGood compares a dead part and a replacement stat by stat, and falls back
 * to item identity when their specs are not the same known kind.
 */
package com.example.datacenter.server;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.FanSpec;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.component.ProcessorKind;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.component.PsuSpec;
import com.example.datacenter.component.RamSpec;
import com.example.datacenter.component.RiserKitItem;
import com.example.datacenter.component.StorageSpec;

import java.util.function.IntUnaryOperator;

import net.minecraft.world.item.ItemStack;

/** Compatibility rules for server parts. */
public final class ServerCompatibility {

    private ServerCompatibility() {
    }

    /** Position of a slot inside an indexed layout family, or -1. */
    public static int indexIn(int slot, IntUnaryOperator slotFn, int count) {
        // Scans the family's first count indices in order, e.g. if gpuSlot(3) equals the slot, 3
        // is returned, and a slot that no index maps to gives -1.
        for (int i = 0; i < count; i++) {
            if (slotFn.applyAsInt(i) == slot) return i;
        }
        return -1;
    }

    /** A mainboard accepts matching parts by slot family, up to its own
     *  slot count for that family; the board itself goes in slot 0. */
    public static boolean isValidFor(MainboardSpec mb, int slot, ItemStack stack) {
        // A null board or an empty stack is refused before any slot lookup.
        if (mb == null || stack.isEmpty()) return false;
        if (slot == 0) return PartPacks.spec(stack) instanceof MainboardSpec;
        int i;
        // Families are tried in a fixed order and the first whose layout produces this slot
        // decides alone; the count passed to indexIn is the layout's upper bound, and i below the
        // board's own count narrows it, e.g. a board with 2 PSU slots refuses a PSU at PSU index 2
        // or 3.
        if ((i = indexIn(slot, ServerLayout::psuSlot, 4)) >= 0) {
            return i < mb.getPsuSlots() && PartPacks.spec(stack) instanceof PsuSpec;
        } else if ((i = indexIn(slot, ServerLayout::cpuSlot, 2)) >= 0) {
            // A CPU also needs a socket that fits the board's socket; a processor with a null
            // socket is refused.
            return i < mb.getCpuSlots()
                    && PartPacks.spec(stack) instanceof ProcessorSpec ps
                    && ps.getKind() == ProcessorKind.CPU && ps.getSocket() != null
                    && ps.getSocket().fits(mb.getSocket());
        } else if ((i = indexIn(slot, ServerLayout::gpuSlot, 20)) >= 0) {
            return i < mb.getGpuSlots() && PartPacks.spec(stack) instanceof ProcessorSpec ps
                    && ps.getKind() == ProcessorKind.GPU;
        } else if ((i = indexIn(slot, ServerLayout::ramSlot, 24)) >= 0) {
            // RAM is accepted only in a generation the board reports as supported.
            return i < mb.getRamSlots()
                    && PartPacks.spec(stack) instanceof RamSpec ram
                    && mb.supportsRam(ram.getGeneration());
        } else if ((i = indexIn(slot, ServerLayout::storageSlot, 12)) >= 0) {
            return i < mb.getStorageSlots() && PartPacks.spec(stack) instanceof StorageSpec;
        } else if ((i = indexIn(slot, ServerLayout::fanSlot, 4)) >= 0) {
            return i < mb.getFanSlots() && PartPacks.spec(stack) instanceof FanSpec;
        } else if ((i = indexIn(slot, ServerLayout::riserSlot, 4)) >= 0) {
            // Riser kits are recognised by item class rather than by a part spec.
            return i < mb.getRiserKitSlots() && stack.getItem() instanceof RiserKitItem;
        }
        return false;
    }

    /** Whether a part can replace a dead one: each compared stat meets or
     *  beats the dead part's; other parts must be the same item. */
    public static boolean atLeastAsGood(ItemStack dead, ItemStack replacement) {
        if (dead.isEmpty() || replacement.isEmpty()) return false;
        // Each spec kind is tried in turn; a pair whose specs are of different kinds matches no
        // branch and ends at the item identity check below.
        if (PartPacks.spec(dead) instanceof ProcessorSpec d
                && PartPacks.spec(replacement) instanceof ProcessorSpec p) {
            return p.getKind() == d.getKind()
                    && p.getComputePerTick() >= d.getComputePerTick()
                    && p.getHashesPerSecond() >= d.getHashesPerSecond()
                    && p.getEthashHashesPerSecond() >= d.getEthashHashesPerSecond()
                    && p.getKHeavyHashHashesPerSecond() >= d.getKHeavyHashHashesPerSecond()
                    && p.getStabilityBonus() >= d.getStabilityBonus();
        }
        if (PartPacks.spec(dead) instanceof RamSpec d
                && PartPacks.spec(replacement) instanceof RamSpec r) {
            return r.getCrashChanceReduction() >= d.getCrashChanceReduction()
                    && r.getComputeMultiplier() >= d.getComputeMultiplier();
        }
        if (PartPacks.spec(dead) instanceof PsuSpec d
                && PartPacks.spec(replacement) instanceof PsuSpec r) {
            // A 12 V-only replacement is allowed only for a dead PSU that was 12 V-only as well,
            // e.g. a stronger 12 V-only unit replacing a board-capable PSU returns false.
            return r.getMaxPowerThroughput() >= d.getMaxPowerThroughput()
                    && (!r.isTwelveVoltOnly() || d.isTwelveVoltOnly());
        }
        if (PartPacks.spec(dead) instanceof StorageSpec d
                && PartPacks.spec(replacement) instanceof StorageSpec r) {
            return r.getCapacityGb() >= d.getCapacityGb();
        }
        if (PartPacks.spec(dead) instanceof FanSpec d
                && PartPacks.spec(replacement) instanceof FanSpec r) {
            return r.getAirflowCfm() >= d.getAirflowCfm();
        }
        // Parts with no compared spec, such as riser kits, mainboards or a pair of different spec
        // kinds, must be the very same item.
        return dead.getItem() == replacement.getItem();
    }
}
