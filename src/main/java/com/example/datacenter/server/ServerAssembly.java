package com.example.datacenter.server;

import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.component.PsuSpec;
import com.example.datacenter.component.RiserKitItem;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/** Rules for assembling a physical server. */
public final class ServerAssembly {

    private ServerAssembly() {
    }

    /** GPUs actually powered for compute: every owned slot with no riser kits,
     *  otherwise limited by the riser kits installed in the chassis. */
    public static int poweredGpuSlots(ItemContainerContents contents, MainboardSpec mb) {
        // GPU slots are capped at 20, the size of the GPU slot family. A board with no riser slots
        // powers every GPU slot it owns.
        int gpus = Math.min(20, mb.getGpuSlots());
        if (mb.getRiserKitSlots() == 0) return gpus;
        int kits = 0;
        // At most four riser slots are scanned. Each slot holding any RiserKitItem counts as one
        // kit.
        for (int i = 0; i < Math.min(4, mb.getRiserKitSlots()); i++) {
            if (slot(contents, ServerLayout.riserSlot(i)).getItem() instanceof RiserKitItem) kits++;
        }
        return Math.min(gpus, mb.gpuSlotsWithRisers(kits));
    }

    /** Whether at least one PSU is not 12 V-only and so can supply the board. */
    public static boolean hasBoardSupply(List<PsuSpec> psus) {
        for (PsuSpec psu : psus) {
            if (!psu.isTwelveVoltOnly()) return true;
        }
        return false;
    }

    private static ItemStack slot(ItemContainerContents c, int i) {
        // Indices past the stored contents read as empty instead of going out of range.
        return i < c.getSlots() ? c.getStackInSlot(i) : ItemStack.EMPTY;
    }
}
