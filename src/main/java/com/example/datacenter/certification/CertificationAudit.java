/*
 * Grades the sealed room around a probe position against sixteen pass/fail criteria and maps the
 * resulting bit mask to a certification tier. evaluate runs RoomFinder, then walks every block
 * just outside the room's cells once, sorting what it finds into rack machines, detached thermal
 * machines, cooling units, UPS units and doors. Rack machines have each filled server bay opened
 * by auditBay, which sums PSU capacity and CPU/GPU power demand to judge redundancy. Heat and dust
 * config switches, room temperature, UPS charge and the caller's uptime flag are folded in last,
 * and tierFor picks the highest tier whose nested mask is fully set.
 */
package com.example.datacenter.certification;

import com.example.datacenter.Config;
import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.ComponentCondition;
import com.example.datacenter.component.Grade;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.component.Overclock;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.component.PsuSpec;
import com.example.datacenter.cooling.HeatExchangerBlockEntity;
import com.example.datacenter.machine.PrebuiltMachine;
import com.example.datacenter.power.UpsBlockEntity;
import com.example.datacenter.rack.AirConditionerBlockEntity;
import com.example.datacenter.rack.AmbientTemperature;
import com.example.datacenter.rack.RackThermalSimulation;
import com.example.datacenter.rack.Room;
import com.example.datacenter.rack.RoomFanBlockEntity;
import com.example.datacenter.rack.RoomFinder;
import com.example.datacenter.rack.RoomThermalManager;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.server.ServerAssembly;
import com.example.datacenter.server.ServerLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Side-free evaluation of the Tier I–IV criteria for the room a data-centre
 * machine sits in.  It holds no state; up time is treated as a caller-supplied
 * fact.
 *
 * <p>The room geometry is found, never declared: probing from any position
 * inside the bay runs {@link RoomFinder}, and a criterion holds exactly when the
 * physical layout says so.
 */
public final class CertificationAudit {

    // Criterion bit indices.
    public static final int ROOM_SEALED = 0;
    /**
     * Set only when something counts as running: at least one detached thermal machine, or one bay
     * whose server auditBay reports as running.
     */
    public static final int HAS_MACHINE = 1;
    public static final int AIRFLOW_CLEAR = 2;     // heat on: no blocked airflow
    public static final int COOLING_PRESENT = 3;   // ≥1 cooling unit
    public static final int NO_THROTTLE = 4;       // heat on: nothing at ≥ 85 °C
    public static final int POWER_N1 = 5;          // ≥2 PSUs, survives losing the largest
    public static final int COOLING_N1 = 6;        // ≥2 cooling units
    public static final int FILTERS = 7;           // dust on: nothing at 0 % filter
    public static final int NO_DEFECTIVE = 8;
    public static final int UPS_PRESENT = 9;       // ≥1 UPS reporting ≥ 50 % charge
    public static final int ROOM_TEMP_OK = 10;     // heat on: room ≤ 27 °C
    public static final int ACCESS_CONTROL = 11;   // ≥1 server door, no plain door
    public static final int POWER_2N = 12;         // ≥2 PSUs, each alone carries the load
    public static final int COOLING_2N = 13;       // ≥2 refrigeration units
    public static final int UPS_2N = 14;           // ≥2 charged UPS units
    public static final int UPTIME = 15;           // supplied by the caller
    /**
     * All indices 0–15 fit in the low sixteen bits of the int mask.
     */
    public static final int CRITERIA_COUNT = 16;

    /** Room-temperature ceiling a Tier III room may hold (°C). */
    public static final float ROOM_TEMP_LIMIT_C = 27.0f;
    /** Minimum stored-energy fraction for a UPS to count as on station. */
    public static final float UPS_MIN_CHARGE = 0.5f;

    /**
     * ORs one bit per index, so bits(0, 2) gives 0b101; a repeated index changes nothing.
     */
    private static int bits(int... indices) {
        int mask = 0;
        for (int i : indices) mask |= 1 << i;
        return mask;
    }

    private static final int TIER_I_MASK = bits(ROOM_SEALED, HAS_MACHINE, AIRFLOW_CLEAR,
            COOLING_PRESENT, NO_THROTTLE);
    private static final int TIER_II_MASK = TIER_I_MASK | bits(POWER_N1, COOLING_N1,
            FILTERS, NO_DEFECTIVE);
    private static final int TIER_III_MASK = TIER_II_MASK | bits(UPS_PRESENT, ROOM_TEMP_OK,
            ACCESS_CONTROL);
    private static final int TIER_IV_MASK = TIER_III_MASK | bits(POWER_2N, COOLING_2N,
            UPS_2N, UPTIME);

    private CertificationAudit() {}

    /**
     * Outcome of one audit pass.  Room temperature and component counts are raw
     * facts from the room walk.
     */
    public record Result(int criteriaMask, CertificationTier tier, BlockPos roomAnchor,
                         float roomTempC, int machines, int coolingUnits,
                         int refrigerationUnits, int upsUnits) {
        /**
         * Java masks int shift counts to five bits, so an index of 32 or more wraps around to a
         * lower criterion; callers keep it below CRITERIA_COUNT.
         */
        public boolean has(int bit) {
            return (criteriaMask & (1 << bit)) != 0;
        }

        /** True when every Tier I–III criterion holds. */
        public boolean tierIiiConditionsHeld() {
            // Tier IV bits are ignored here, so this can be true while tier is only TIER_III.
            return (criteriaMask & TIER_III_MASK) == TIER_III_MASK;
        }
    }

    /** Highest tier whose required criteria all hold in {@code mask}. */
    public static CertificationTier tierFor(int mask) {
        // Checked from the top down, so the first full match wins. Because the masks nest, a
        // missing lower bit blocks every higher tier: 0x1FF has bit 9 clear and yields TIER_II,
        // and a mask missing bit 0 is NONE whatever else it holds.
        if ((mask & TIER_IV_MASK) == TIER_IV_MASK) return CertificationTier.TIER_IV;
        if ((mask & TIER_III_MASK) == TIER_III_MASK) return CertificationTier.TIER_III;
        if ((mask & TIER_II_MASK) == TIER_II_MASK) return CertificationTier.TIER_II;
        if ((mask & TIER_I_MASK) == TIER_I_MASK) return CertificationTier.TIER_I;
        return CertificationTier.NONE;
    }

    /** Tier number (1–4) a criterion belongs to — for the screen's grouping. */
    public static int tierOfCriterion(int bit) {
        // These ranges match the tier masks above; a negative index falls into group 1.
        if (bit <= 4) return 1;
        if (bit <= 8) return 2;
        if (bit <= 11) return 3;
        return 4;
    }

    /**
     * Evaluates the room around {@code probe}.  {@code uptimeHeld} is supplied by
     * the caller.
     */
    public static Result evaluate(ServerLevel level, BlockPos probe, boolean uptimeHeld) {
        RoomFinder.Result room = RoomFinder.find(level, probe);
        // With no sealed room the result has mask 0, no anchor and zero counts, and the
        // temperature is the ambient reading at the probe instead of at an anchor.
        if (room.kind() != RoomFinder.Kind.SEALED || room.cells().isEmpty()) {
            // Open air is by definition not a sealed bay: nothing is judged.
            return new Result(0, CertificationTier.NONE, null,
                    AmbientTemperature.celsiusAt(level, probe), 0, 0, 0, 0);
        }

        List<AuditableMachine> bayMachines = new ArrayList<>();
        List<ThermalMachine> asics = new ArrayList<>();
        List<UpsBlockEntity> upsUnits = new ArrayList<>();
        int coolingUnits = 0;
        int refrigerationUnits = 0;
        boolean serverDoor = false;
        boolean plainDoor = false;

        // Only blocks just outside the room's cells are inspected, so equipment must sit in the
        // shell. seen stops a block touching several cells from being counted more than once.
        Set<BlockPos> seen = new HashSet<>();
        for (BlockPos cell : room.cells()) {
            for (Direction dir : Direction.values()) {
                BlockPos n = cell.relative(dir);
                if (room.cells().contains(n) || !seen.add(n)) continue;
                BlockState state = level.getBlockState(n);
                BlockEntity be = level.getBlockEntity(n);
                // Branch order decides the category. An AuditableMachine that is also a
                // PrebuiltMachine skips this branch and is tested against the later ones instead.
                if (be instanceof AuditableMachine machine
                        && !(be instanceof PrebuiltMachine)) {
                    bayMachines.add(machine);
                } else if (be instanceof ThermalMachine asic) {
                    asics.add(asic);
                } else if (be instanceof RoomFanBlockEntity) {
                    coolingUnits++;
                } else if (be instanceof AirConditionerBlockEntity) {
                    coolingUnits++;
                    refrigerationUnits++;
                } else if (be instanceof HeatExchangerBlockEntity) {
                    coolingUnits++;
                } else if (be instanceof UpsBlockEntity ups) {
                    upsUnits.add(ups);
                } else if (state.is(ModBlocks.AC_INDOOR_UNIT.get())) {
                    coolingUnits++;
                    refrigerationUnits++;
                } else if (state.is(ModBlocks.SERVER_DOOR.get())
                        || state.is(ModBlocks.SERVER_TRAPDOOR.get())) {
                    serverDoor = true;
                } else if (state.getBlock() instanceof DoorBlock
                        || state.getBlock() instanceof TrapDoorBlock) {
                    // Reached only when the block is not a server door or trapdoor, so those never
                    // set plainDoor even if their block extends DoorBlock.
                    plainDoor = true;
                }
            }
        }

        // Everything graded against real load is "held" when there is no racked
        // machine at all — we cannot fail what is not running.
        boolean anyRunning = !asics.isEmpty();
        // These flags only ever flip to false, so with no machines in the shell they all stay
        // true.
        boolean airflowClear = true;
        boolean noThrottle = true;
        boolean allFiltered = true;
        boolean noDefective = true;
        boolean powerN1 = true;
        boolean power2N = true;

        // Detached ASICs: heat-only criteria (no server inside to inspect).
        for (ThermalMachine asic : asics) {
            RackThermalSimulation thermal = asic.getThermal();
            if (isAirflowBlocked(thermal)) airflowClear = false;
            // The check uses >=, so a machine sitting exactly at the throttle start temperature
            // fails.
            if (thermal.getTempC() >= RackThermalSimulation.THROTTLE_START_C) noThrottle = false;
        }

        // Rack-mounted cabinet chassis: the components ARE the evidence here.
        for (AuditableMachine machine : bayMachines) {
            RackThermalSimulation thermal = machine.getThermal();
            if (isAirflowBlocked(thermal)) airflowClear = false;
            if (thermal.getTempC() >= RackThermalSimulation.THROTTLE_START_C) noThrottle = false;
            // Only an empty filter (0 % or below) fails; any remaining percentage passes.
            if (thermal.getFilterPercent() <= 0.0f) allFiltered = false;

            // A defective part fails NO_DEFECTIVE even in a server that is not running, but only
            // running servers are graded for power.
            for (int bay = 0; bay < machine.getBayCount(); bay++) {
                ItemStack server = machine.getInventory().getStackInSlot(bay);
                if (server.isEmpty()) continue;
                BayAudit audit = auditBay(server, Overclock.fraction(machine.getOverclockStep()));
                if (audit.hasDefective) noDefective = false;
                if (!audit.running) continue;
                anyRunning = true;
                // N+1 means the PSUs left after losing the largest still cover demand. For
                // example, PSUs of 800, 800 and 500 give 2100 in total and 1300 without an 800;
                // demand 1200 holds, but demand 1400 clears powerN1.
                if (audit.psuCount < 2
                        || audit.psuCapacity - audit.largestPsu < audit.demand) {
                    powerN1 = false;
                }
                // 2N means even the smallest single PSU covers demand. With the same 800/800/500
                // set and demand 1200, the 500 falls short and power2N is cleared.
                if (audit.psuCount < 2 || audit.smallestPsu < audit.demand) {
                    power2N = false;
                }
            }
        }

        // When the thermal manager has no room at the anchor, the ambient temperature there is
        // used instead.
        Room thermalRoom = RoomThermalManager.peek(level, room.anchor());
        float roomTempC = thermalRoom != null
                ? thermalRoom.getTemperature()
                : AmbientTemperature.celsiusAt(level, room.anchor());

        int chargedUps = 0;
        for (UpsBlockEntity ups : upsUnits) {
            if (ups.chargeFraction() >= UPS_MIN_CHARGE) chargedUps++;
        }

        // Reaching this point means the early return was skipped, so the room is sealed.
        int mask = 0;
        mask |= 1 << ROOM_SEALED;
        if (anyRunning) mask |= 1 << HAS_MACHINE;

        // With a heat or dust law switched off there is nothing to audit and its
        // criteria hold trivially.
        boolean heat = Config.HEAT_ENABLED.get();
        boolean dust = Config.DUST_ENABLED.get();
        // Applied after the loops, so switching a law off overrides failures that were actually
        // measured.
        if (!heat) { airflowClear = true; noThrottle = true; }
        if (!dust) allFiltered = true;

        if (airflowClear) mask |= 1 << AIRFLOW_CLEAR;
        if (coolingUnits >= 1) mask |= 1 << COOLING_PRESENT;
        if (noThrottle) mask |= 1 << NO_THROTTLE;
        if (powerN1) mask |= 1 << POWER_N1;
        if (coolingUnits >= 2) mask |= 1 << COOLING_N1;
        if (allFiltered) mask |= 1 << FILTERS;
        if (noDefective) mask |= 1 << NO_DEFECTIVE;

        // Tier III criteria.
        if (chargedUps >= 1) mask |= 1 << UPS_PRESENT;
        // With heat off, the room temperature is ignored and the criterion holds.
        if (!heat || roomTempC <= ROOM_TEMP_LIMIT_C) mask |= 1 << ROOM_TEMP_OK;
        if (serverDoor && !plainDoor) mask |= 1 << ACCESS_CONTROL;

        if (power2N) mask |= 1 << POWER_2N;
        if (refrigerationUnits >= 2) mask |= 1 << COOLING_2N;
        if (chargedUps >= 2) mask |= 1 << UPS_2N;
        // Uptime is the one criterion taken as given rather than derived from the room.
        if (uptimeHeld) mask |= 1 << UPTIME;

        // The machine count includes every rack and detached machine found, running or not.
        return new Result(mask, tierFor(mask), room.anchor(), roomTempC,
                bayMachines.size() + asics.size(), coolingUnits, refrigerationUnits,
                upsUnits.size());
    }

    // Thermal modes 2, 3 and 4 count as blocked airflow.
    private static boolean isAirflowBlocked(RackThermalSimulation thermal) {
        // Only the most recently recorded mode is consulted, so a blockage since cleared does not
        // count.
        int mode = thermal.getLastMode();
        return mode == RackThermalSimulation.MODE_INTAKE_BLOCKED || mode == RackThermalSimulation.MODE_EXHAUST_BLOCKED || mode == RackThermalSimulation.MODE_NO_AIRFLOW;
    }

    // ---- Per-bay component audit --------------------------------------------

    private record BayAudit(boolean running, boolean hasDefective, int psuCount,
                            int psuCapacity, int largestPsu, int smallestPsu, int demand) {
    }

    private static BayAudit auditBay(ItemStack server, float overclock) {
        // A server stack without container contents is read as empty, has no mainboard and audits
        // as not running.
        ItemContainerContents contents = server.getOrDefault(DataComponents.CONTAINER,
                ItemContainerContents.EMPTY);
        boolean hasDefective = false;
        for (int i = 0; i < contents.getSlots(); i++) {
            if (ComponentCondition.isDefective(contents.getStackInSlot(i))) hasDefective = true;
        }

        ItemStack boardStack = slot(contents, ServerLayout.MAINBOARD);
        // Without a readable mainboard the bay is not running, but any defective part found above
        // is still reported.
        if (!(PartPacks.spec(boardStack) instanceof MainboardSpec mainboard)) {
            return new BayAudit(false, hasDefective, 0, 0, 0, 0, 0);
        }

        int psuCount = 0;
        int psuCapacity = 0;
        int largest = 0;
        // smallest starts at MAX_VALUE so the first PSU replaces it; it is reset to 0 below when
        // no PSU qualified.
        int smallest = Integer.MAX_VALUE;
        boolean hasBoardSupply = false;
        // At most four PSU slots are read, fewer if the board offers fewer. Non-PSU or defective
        // stacks add neither count nor capacity.
        for (int p = 0; p < Math.min(4, mainboard.getPsuSlots()); p++) {
            ItemStack psuStack = slot(contents, ServerLayout.psuSlot(p));
            if (!(PartPacks.spec(psuStack) instanceof PsuSpec psu)
                    || ComponentCondition.isDefective(psuStack)) continue;
            psuCount++;
            psuCapacity += psu.getMaxPowerThroughput();
            largest = Math.max(largest, psu.getMaxPowerThroughput());
            smallest = Math.min(smallest, psu.getMaxPowerThroughput());
            // At least one PSU that is not 12 V-only is needed for the bay to run.
            hasBoardSupply |= !psu.isTwelveVoltOnly();
        }

        boolean hasCpu = false;
        int demand = 0;
        // At most two CPU slots are read. Each working CPU's draw is scaled by the overclock power
        // multiplier and rounded separately before summing.
        for (int c = 0; c < Math.min(2, mainboard.getCpuSlots()); c++) {
            ItemStack cpuStack = slot(contents, ServerLayout.cpuSlot(c));
            if (!(PartPacks.spec(cpuStack) instanceof ProcessorSpec cpu)
                    || ComponentCondition.isDefective(cpuStack)) continue;
            hasCpu = true;
            demand += Math.round(Grade.powerDraw(cpuStack, cpu) * Overclock.powerMultiplier(overclock));
        }
        // Every powered, working GPU adds to the demand.
        for (int g = 0; g < ServerAssembly.poweredGpuSlots(contents, mainboard); g++) {
            ItemStack gpuStack = slot(contents, ServerLayout.gpuSlot(g));
            if (!(PartPacks.spec(gpuStack) instanceof ProcessorSpec gpu)
                    || ComponentCondition.isDefective(gpuStack)) continue;
            demand += Math.round(Grade.powerDraw(gpuStack, gpu) * Overclock.powerMultiplier(overclock));
        }

        // A bay runs only with a working CPU, at least one working PSU, a PSU that is not 12
        // V-only and a positive total demand.
        boolean running = hasCpu && psuCount > 0 && hasBoardSupply && demand > 0;
        if (smallest == Integer.MAX_VALUE) smallest = 0;
        return new BayAudit(running, hasDefective, psuCount, psuCapacity,
                largest, smallest, demand);
    }

    /**
     * Indices beyond the container's size read as an empty stack rather than failing.
     */
    private static ItemStack slot(ItemContainerContents contents, int index) {
        return index < contents.getSlots() ? contents.getStackInSlot(index) : ItemStack.EMPTY;
    }
}
