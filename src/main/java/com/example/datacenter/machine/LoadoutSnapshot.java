/*
 * Summarises the hardware in every server bay plus the shared fan bay: per-bay lists of processors
 * and supplies, RAM and storage totals, best bonus values, and one combined airflow figure. build
 * reads the fan bay, then unpacks each occupied server's container up to a limit. A bay with no
 * mainboard in slot 0 stays empty; otherwise build adds that chassis' fan airflow and hands the
 * remaining slots to readBay. Alongside the data it records content keys (container references,
 * fan stacks with their counts and damage, slot counts, limit and grade factors). matches compares
 * these keys with the live inventories, so a caller can keep a snapshot until matches reports a
 * change.
 */
package com.example.datacenter.machine;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.ComponentCondition;
import com.example.datacenter.component.FanSpec;
import com.example.datacenter.component.Grade;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.component.PsuSpec;
import com.example.datacenter.component.RamSpec;
import com.example.datacenter.component.StorageSpec;
import com.example.datacenter.hosting.ServerResources;
import com.example.datacenter.server.ServerAssembly;
import com.example.datacenter.server.ServerLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Immutable view of every server's hardware loadout, built by one pass over the bay inventories.
 *
 * <p><b>Memoized on content</b>: each bay is keyed by the {@code DataComponents.CONTAINER}
 * reference of its slotted server item, each fan-bay slot by stack identity + count + damage, and
 * the grade power factors are snapshotted as primitives. {@link #matches} re-checks all of these.
 */
public final class LoadoutSnapshot {

    /** How many times the snapshot was actually rebuilt. */
    public static final AtomicLong BUILDS = new AtomicLong();

    /** A PSU's capacity, efficiency and 12V-only flag. */
    public record Supply(int slot, int capacity, float efficiency, boolean twelveVoltOnly) {
    }

    /** A graded processor in one slot. */
    public record Processor(int slot, float ratedDraw, long compute, float bandwidth,
            boolean generalPurpose, boolean datacenterGrade, ResourceLocation model) {
    }

    /** Everything one server bay contributes. */
    public static final class Bay {
        /**
         * Set only for bays whose container holds a readable mainboard. Bay.NONE leaves it false.
         */
        public final boolean board;
        public final long ramMb;
        public final long storageGb;
        public final List<Processor> cpus;
        public final List<Processor> gpus;
        public final List<Supply> supplies;
        public final float ramReduction;           // best RAM crash-chance reduction
        public final float ramComputeMultiplier;   // best RAM compute multiplier; 1 = none
        public final float stabilityBonus;         // best CPU/GPU stability bonus
        /**
         * Derived from cpus, so it is true when at least one CPU slot holds a working processor
         * spec.
         */
        public final boolean hasCpu;

        private Bay(boolean board, List<Processor> cpus, List<Processor> gpus, List<Supply> supplies,
                float ramReduction, float ramComputeMultiplier, float stabilityBonus, long ramMb, long storageGb) {
            this.board = board;
            this.ramMb = ramMb;
            this.storageGb = storageGb;
            this.cpus = cpus;
            this.gpus = gpus;
            this.supplies = supplies;
            this.ramReduction = ramReduction;
            this.ramComputeMultiplier = ramComputeMultiplier;
            this.stabilityBonus = stabilityBonus;
            this.hasCpu = !cpus.isEmpty();
        }

        /**
         * Shared neutral value for empty bays, bays past the limit and board-less bays. Its
         * compute multiplier is 1 so that multiplying by it changes nothing.
         */
        static final Bay NONE = new Bay(false, List.of(), List.of(), List.of(), 0f, 1f, 0f, 0L, 0L);
    }

    /**
     * Holds one entry per bay-inventory slot, including slots at or beyond the limit.
     */
    private final Bay[] bays;
    private final float fanCfm;
    /**
     * Bit b is set when bay b holds a non-empty stack below the limit, even if that stack has no
     * mainboard.
     */
    private final int occupiedMask;

    // Content key for the cache.
    private final Object[] bayRefs;
    /**
     * Stores the stack objects themselves, so identity is compared. The count and damage arrays
     * catch changes made to the same stack in place.
     */
    private final Object[] fanRefs;
    private final int[] fanCounts, fanDamage;
    /**
     * Bays at an index of limit or higher are read as empty.
     */
    private final int limit;
    /**
     * Grade power factors in effect at build time. A later change to them makes matches fail,
     * because processor draw depends on them.
     */
    private final float gradeSelect, gradePrime;

    private LoadoutSnapshot(Bay[] bays, float fanCfm, int occupiedMask, Object[] bayRefs,
            Object[] fanRefs, int[] fanCounts, int[] fanDamage, int limit, float gradeSelect, float gradePrime) {
        this.bays = bays;
        this.fanCfm = fanCfm;
        this.occupiedMask = occupiedMask;
        this.bayRefs = bayRefs;
        this.fanRefs = fanRefs;
        this.fanCounts = fanCounts;
        this.fanDamage = fanDamage;
        this.limit = limit;
        this.gradeSelect = gradeSelect;
        this.gradePrime = gradePrime;
    }

    public Bay bay(int index) {
        return bays[index];
    }

    public int bayCount() {
        return bays.length;
    }

    public float fanCfm() {
        return fanCfm;
    }

    public int occupiedMask() {
        return occupiedMask;
    }

    /** True if this snapshot still reflects the current bay/fan-bay contents (and grade config). */
    public boolean matches(ItemStackHandler bayInventory, ItemStackHandler fanBay) {
        // Defaults the limit to every bay slot.
        return matches(bayInventory, fanBay, bayInventory.getSlots());
    }

    public boolean matches(ItemStackHandler bayInventory, ItemStackHandler fanBay, int limit) {
        // A different slot count, limit or grade factor invalidates the snapshot before any
        // per-slot comparison is made.
        if (bayRefs.length != bayInventory.getSlots() || fanRefs.length != fanBay.getSlots()
                || this.limit != limit
                || gradeSelect != Grade.powerFactor(Grade.SELECT)
                || gradePrime != Grade.powerFactor(Grade.PRIME)) {
            return false;
        }
        for (int i = 0; i < limit; i++) {
            ItemStack s = bayInventory.getStackInSlot(i);
            // Compares by reference: an empty slot maps to null, as in build, and any new
            // container value forces a rebuild even when its contents are equal.
            Object ref = s.isEmpty() ? null : s.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
            if (bayRefs[i] != ref) return false;
        }
        // Every fan-bay slot is compared, whatever the bay limit.
        for (int i = 0; i < fanRefs.length; i++) {
            ItemStack f = fanBay.getStackInSlot(i);
            // Compare count and damage too, so an in-place change to the same stack forces a rebuild.
            if (fanRefs[i] != f || fanCounts[i] != f.getCount() || fanDamage[i] != f.getDamageValue()) return false;
        }
        return true;
    }

    /** Build a fresh snapshot from the live bay/fan-bay inventories. */
    public static LoadoutSnapshot build(ItemStackHandler bayInventory, ItemStackHandler fanBay) {
        return build(bayInventory, fanBay, bayInventory.getSlots());
    }

    public static LoadoutSnapshot build(ItemStackHandler bayInventory, ItemStackHandler fanBay, int limit) {
        // Counted before the scan, so every call to build counts as a rebuild.
        BUILDS.incrementAndGet();
        int bayCount = bayInventory.getSlots();
        Bay[] bays = new Bay[bayCount];
        Object[] bayRefs = new Object[bayCount];
        int occupied = 0;
        float fanBayCfm = 0f;
        // Airflow from the shared fan bay does not depend on the bay limit.
        for (int i = 0; i < fanBay.getSlots(); i++) {
            Object f = PartPacks.spec(fanBay.getStackInSlot(i));
            if (f instanceof FanSpec fan) fanBayCfm += fan.getAirflowCfm();
        }
        Object[] fanRefs = new Object[fanBay.getSlots()];
        int[] fanCounts = new int[fanRefs.length];
        int[] fanDamage = new int[fanRefs.length];
        // Empty fan slots are recorded too, which keeps the arrays aligned with fanBay slots for
        // matches.
        for (int i = 0; i < fanRefs.length; i++) {
            ItemStack f = fanBay.getStackInSlot(i);
            fanRefs[i] = f;
            fanCounts[i] = f.getCount();
            fanDamage[i] = f.getDamageValue();
        }

        float cfm = fanBayCfm;
        for (int b = 0; b < bayCount; b++) {
            // Slots at or past the limit are treated as empty even if they are occupied. Their
            // bayRefs entry stays null, and matches never reads it.
            ItemStack server = b < limit ? bayInventory.getStackInSlot(b) : ItemStack.EMPTY;
            if (server.isEmpty()) {
                bays[b] = Bay.NONE;
                continue;
            }
            // The bit is set before the mainboard check, so a server without a board is still
            // occupied but gets Bay.NONE.
            occupied |= 1 << b;
            ItemContainerContents c = server.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
            // The key is stored before the board check because matches compares every slot below
            // the limit.
            bayRefs[b] = c;

            // Container slot 0 holds the mainboard. A missing or defective board leaves the bay as
            // NONE.
            Object boardSpec = PartPacks.spec(component(c, 0));
            if (!(boardSpec instanceof MainboardSpec m)) {
                bays[b] = Bay.NONE;
                continue;
            }

            // Chassis airflow from this bay's own installed fans.
            int activeFans = Math.min(4, m.getFanSlots());
            // Reads at most four chassis fans even if the board reports more slots. Airflow from
            // every bay adds into one total; for example, a 100 CFM fan bay plus two bays with two
            // 50 CFM fans each gives 300.
            for (int ff = 0; ff < activeFans; ff++) {
                if (PartPacks.spec(component(c, ServerLayout.fanSlot(ff))) instanceof FanSpec fs) cfm += fs.getAirflowCfm();
            }
            bays[b] = readBay(c, m);
        }
        return new LoadoutSnapshot(bays, cfm, occupied, bayRefs, fanRefs, fanCounts, fanDamage, limit,
                Grade.powerFactor(Grade.SELECT), Grade.powerFactor(Grade.PRIME));
    }

    private static Bay readBay(ItemContainerContents c, MainboardSpec m) {
        // Each slot count is capped regardless of what the board reports: 4 PSUs, 2 CPUs, 24 RAM
        // and, further down, 12 storage. The GPU count comes from ServerAssembly.poweredGpuSlots
        // instead.
        int activePsu = Math.min(4, m.getPsuSlots());
        int activeCpu = Math.min(2, m.getCpuSlots());
        int activeGpu = ServerAssembly.poweredGpuSlots(c, m);
        int activeRam = Math.min(24, m.getRamSlots());

        List<Supply> supplies = new ArrayList<>();
        for (int p = 0; p < activePsu; p++) {
            int s = ServerLayout.psuSlot(p);
            Object part = PartPacks.spec(component(c, s));
            if (part instanceof PsuSpec psu) {
                // Records the layout slot index, not the loop index, so a supply can be traced
                // back to its container slot.
                supplies.add(new Supply(s, psu.getMaxPowerThroughput(), psu.getEfficiency(), psu.isTwelveVoltOnly()));
            }
        }

        float ramReduction = 0f;
        float ramComputeMultiplier = 1f;
        long ramMb = 0L;
        // RAM capacity is summed across sticks, but the reduction and multiplier keep only the
        // best single stick. Sticks with 1.1 and 1.25 give 1.25, not their product. Because the
        // multiplier starts at 1, a value below 1 has no effect.
        for (int r = 0; r < activeRam; r++) {
            ItemStack ramStack = component(c, ServerLayout.ramSlot(r));
            Object ramSpec = PartPacks.spec(ramStack);
            if (ramSpec instanceof RamSpec ram) {
                ramMb += ServerResources.ramMb(ramStack);
                ramReduction = Math.max(ramReduction, ram.getCrashChanceReduction());
                ramComputeMultiplier = Math.max(ramComputeMultiplier, ram.getComputeMultiplier());
            }
        }

        // The same maximum covers both the CPU and the GPU loops, so the bay gets the best bonus
        // from any processor.
        float stability = 0f;
        List<Processor> cpus = new ArrayList<>();
        for (int cpu = 0; cpu < activeCpu; cpu++) {
            ItemStack s = component(c, ServerLayout.cpuSlot(cpu));
            Object part = PartPacks.spec(s);
            if (part instanceof ProcessorSpec proc) {
                cpus.add(processor(ServerLayout.cpuSlot(cpu), s, proc));
                stability = Math.max(stability, proc.getStabilityBonus());
            }
        }

        List<Processor> gpus = new ArrayList<>();
        for (int g = 0; g < activeGpu; g++) {
            ItemStack s = component(c, ServerLayout.gpuSlot(g));
            Object part = PartPacks.spec(s);
            if (part instanceof ProcessorSpec proc) {
                gpus.add(processor(ServerLayout.gpuSlot(g), s, proc));
                stability = Math.max(stability, proc.getStabilityBonus());
            }
        }

        // Storage capacities of the first twelve slots are added together.
        long storageGb = 0L;
        int activeStorage = Math.min(12, m.getStorageSlots());
        for (int s = 0; s < activeStorage; s++) {
            Object spec = PartPacks.spec(component(c, ServerLayout.storageSlot(s)));
            if (spec instanceof StorageSpec st) storageGb += st.getCapacityGb();
        }
        // The lists are copied into immutable ones, so the Bay keeps a fixed view whatever happens
        // to these local lists.
        return new Bay(true, List.copyOf(cpus), List.copyOf(gpus), List.copyOf(supplies),
                ramReduction, ramComputeMultiplier, stability, ramMb, storageGb);
    }

    private static Processor processor(int slot, ItemStack s, ProcessorSpec p) {
        // Power draw comes from Grade.powerDraw on the actual stack, so the part's grade affects
        // it. The other values come straight from the spec.
        return new Processor(slot, Grade.powerDraw(s, p), p.getComputePerTick(), p.getMemoryBandwidthMultiplier(),
                p.isGeneralPurpose(), p.isDatacenterGrade(), PartPacks.modelId(s));
    }

    /** Unwrap a part slot, treating a failed (defective) component as empty. */
    private static ItemStack component(ItemContainerContents c, int role) {
        // A role past the container size reads as EMPTY instead of going out of range. A defective
        // part is also returned as EMPTY, so it adds nothing anywhere in the snapshot.
        ItemStack s = role < c.getSlots() ? c.getStackInSlot(role) : ItemStack.EMPTY;
        return ComponentCondition.isDefective(s) ? ItemStack.EMPTY : s;
    }
}
