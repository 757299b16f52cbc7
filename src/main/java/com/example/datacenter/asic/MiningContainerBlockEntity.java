/*
 * Runs a multiblock mining container. It measures a 2-block-wide, 2-block-tall tunnel of shell and
 * port blocks running back from the core, keeps one stack of ASIC miners per measured slice, and
 * each server tick draws stored energy, runs a thermal simulation with air and water cooling, and
 * reports per-algorithm hashrate to a census and a payout. serverTick re-measures the structure
 * every 100 ticks through measureStructure, which rebinds ports and reshapes block looks through
 * applyLook and setFormed. recomputeLoad turns the installed stacks into shared totals (units,
 * watts, flow, airflow) and resizes the energy buffer; it runs whenever the inventory or the
 * length changes, and serverTick and collectMiners read those totals. dataAccess copies server
 * values into the client* fields that the menu getters return.
 */
package com.example.datacenter.asic;

import com.example.datacenter.certification.ThermalMachine;
import com.example.datacenter.component.Grade;
import com.example.datacenter.cooling.CoolantLoopHandler;
import com.example.datacenter.endgame.HashCensus;
import com.example.datacenter.incident.Incidents;
import com.example.datacenter.mining.ChainSpec;
import com.example.datacenter.mining.DagMemoryLimit;
import com.example.datacenter.mining.MemoryLimitNotice;
import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.MiningPolicy;
import com.example.datacenter.mining.dashboard.MinerCollector;
import com.example.datacenter.mining.dashboard.MinerRegistry;
import com.example.datacenter.mining.dashboard.MinerSource;
import com.example.datacenter.power.SitePower;
import com.example.datacenter.rack.RackThermalSimulation;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModDataComponents;
import com.example.datacenter.registry.ModFluids;
import com.example.datacenter.util.ChunkedContainerData;
import com.example.datacenter.wallet.MachineOwner;
import com.example.datacenter.wallet.OwnedMachine;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Mining Container core: measures a 2x2 box of shell and port blocks reaching up to {@link #MAX_LENGTH}
 * slices behind it, holds one stack of ASIC miners per slice, and runs them on stored power with air
 * and/or water cooling (see {@link RackThermalSimulation}).
 */
public class MiningContainerBlockEntity extends BlockEntity implements MenuProvider, ThermalMachine, OwnedMachine, MinerSource {

    /**
     * A measured run shorter than this many slices counts as unformed and is stored as length 0.
     */
    public static final int MIN_LENGTH = 2;
    public static final int MAX_LENGTH = 12;
    /**
     * Slot cap for each slice's miner stack; MAX_UNITS is 12 slices × 27 = 324.
     */
    public static final int UNITS_PER_SLICE = 27;
    public static final int MAX_UNITS = 324;
    /**
     * Capacity in mB of the coolant loop, whose input side accepts only water.
     */
    public static final int TANK_CAPACITY_MB = 64000;

    /** Buffers three ticks of the rated draw (never sized below 1000) and moves up to the rated draw per tick. */
    private static final class AdjustableEnergyStorage extends EnergyStorage {
        /**
         * Starts at 1000 for capacity and both rates; the first resize raises capacity to at least
         * 3000.
         */
        AdjustableEnergyStorage() {
            super(1000, 1000, 1000);
        }

        /**
         * Example: ratedWatts 2500 gives capacity 7500 and rates of 2500. ratedWatts 0 is floored
         * to 1000, giving capacity 3000.
         */
        void resize(int ratedWatts) {
            final int rated = Math.max(1000, ratedWatts);
            capacity = rated * 3;
            maxReceive = rated;
            maxExtract = rated;
            // Clamps the stored energy so a smaller load never leaves more energy than the new
            // capacity.
            energy = Math.min(energy, capacity);
        }
    }

    /**
     * Has one slot per possible slice (12). Only the first activeSlots() slots accept miners.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(MAX_LENGTH) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Slots at or beyond the measured length refuse insertion. A stack already in such a
            // slot stays there, but recomputeLoad and serverTick skip it.
            return stack.getItem() instanceof AsicMinerBlockItem && slot < activeSlots();
        }

        @Override
        public int getSlotLimit(int slot) {
            return UNITS_PER_SLICE;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Recomputing here lets the very next tick use the new draw, flow and airflow totals.
            setChanged();
            recomputeLoad();
        }
    };

    private final AdjustableEnergyStorage energyStorage = new AdjustableEnergyStorage();

    /**
     * Only water is accepted as input. serverTick converts the heated share of it into hot water.
     */
    private final CoolantLoopHandler coolant = new CoolantLoopHandler(TANK_CAPACITY_MB,
            stack -> stack.getFluid().isSame(Fluids.WATER));

    /**
     * invalidateStructure zeroes nextStructureCheck, so the next server tick re-measures at once
     * instead of waiting out this interval.
     */
    private static final int STRUCTURE_RECHECK_TICKS = 100;

    /** Positions of the blocks of the measured structure. */
    private final List<BlockPos> members = new ArrayList<>();

    /** Blocks whose formed look was last set by this core. */
    private final List<BlockPos> lastLook = new ArrayList<>();

    /**
     * Collective load of the installed (active) miners, recomputed whenever the inventory changes or
     * the structure resizes.
     */
    private int unitCount;
    /**
     * hydroCount counts liquid-cooled units; ratedWatts is the summed per-tick draw of all active
     * units.
     */
    private int hydroCount;
    private int ratedWatts;

    /**
     * Either 0 (unformed) or between MIN_LENGTH and MAX_LENGTH, including the front slice that
     * holds the core.
     */
    private int length;

    /**
     * Game time at or after which serverTick measures the structure again.
     */
    private long nextStructureCheck;

    /** Set when the chunk holding the core unloads, so setRemoved leaves the structure alone. */
    private boolean chunkUnloaded;

    /** Last operational tick's output. */
    private int lastPowerDelivered, lastFlowMb;

    // ----- crypto mining -----
    private final Map<MiningAlgorithm, HashPayout.State> payout = new EnumMap<>(MiningAlgorithm.class);
    /**
     * Telemetry from the last formed tick, copied to the client through dataAccess.
     */
    private long lastShaHashrate, lastOtherHashrate, lastSatPerHour;
    /**
     * Passed into MemoryLimitNotice.maybe and replaced by its return value, so it carries the
     * notice timing from one call to the next.
     */
    private long nextMemoryNotice;

    /**
     * Client mirrors filled only by the dataAccess setters; on the server they keep their
     * defaults.
     */
    private int clientEnergyStored, clientEnergyMax, clientPowerDelivered, clientUnits, clientHydro;
    private int clientTempDeciC, clientMode, clientWaterMb, clientHotMb, clientFlowMb, clientRatedWatts, clientLength;
    private long clientShaHashrate, clientOtherHashrate, clientSatPerHour;

    private int clientPayoutMode;

    public int getClientPayoutMode() { return clientPayoutMode; }

    public int getClientSoloBlocks() { return clientSoloBlocks; }

    private int clientSoloBlocks;

    /**
     * Each entry pairs a server getter with a client setter. Temperature travels as tenths of a
     * degree: 42.37 °C is sent as 424 and read back as 42.4. The payout mode and solo block count
     * are computed only on a ServerLevel and are otherwise 0. The solo block count is clamped to
     * Integer.MAX_VALUE so the long fits an int.
     */
    private final ContainerData dataAccess = ChunkedContainerData.builder()
            .addInt(() -> this.energyStorage.getEnergyStored(), v -> this.clientEnergyStored = v)
            .addInt(() -> this.energyStorage.getMaxEnergyStored(), v -> this.clientEnergyMax = v)
            .addInt(() -> this.lastPowerDelivered, v -> this.clientPowerDelivered = v)
            .addInt(() -> this.ratedWatts, v -> this.clientRatedWatts = v)
            .addPlain(() -> this.unitCount, v -> this.clientUnits = v)
            .addPlain(() -> this.hydroCount, v -> this.clientHydro = v)
            .addPlain(() -> this.length, v -> this.clientLength = v)
            .addInt(() -> Math.round(this.thermal.getTempC() * 10f), v -> this.clientTempDeciC = v)
            .addPlain(() -> this.thermal.getLastMode(), v -> this.clientMode = v)
            .addInt(() -> this.coolant.input().getFluidAmount(), v -> this.clientWaterMb = v)
            .addInt(() -> this.coolant.output().getFluidAmount(), v -> this.clientHotMb = v)
            .addInt(() -> this.lastFlowMb, v -> this.clientFlowMb = v)
            .addLong(() -> this.lastShaHashrate, v -> this.clientShaHashrate = v)
            .addLong(() -> this.lastOtherHashrate, v -> this.clientOtherHashrate = v)
            .addLong(() -> this.lastSatPerHour, v -> this.clientSatPerHour = v)
            .addPlain(() -> this.level instanceof ServerLevel sl ? MiningPolicy.forMachine(sl, this.worldPosition).modeCode(MiningEra.currentDate(sl)) : 0, v -> this.clientPayoutMode = v)
            .addInt(() -> this.level instanceof ServerLevel sl ? (int) Math.min(Integer.MAX_VALUE, MiningPolicy.forMachine(sl, this.worldPosition).getSoloBlocksFound()) : 0, v -> this.clientSoloBlocks = v)
            .build();

    public MiningContainerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MINING_CONTAINER.get(), pos, state);
    }

    // ----- accessors -----

    public ItemStackHandler getInventory() { return inventory; }

    public EnergyStorage getEnergyStorage() { return energyStorage; }

    public CoolantLoopHandler getCoolant() { return coolant; }

    public ContainerData getDataAccess() { return dataAccess; }

    @Override
    public RackThermalSimulation getThermal() { return thermal; }

    /**
     * Valid only when the last measurement found at least MIN_LENGTH slices.
     */
    public boolean isStructureValid() { return length >= MIN_LENGTH; }

    public int getLength() { return length; }

    /** Whether a block position belongs to this container's measured structure. */
    public boolean contains(BlockPos pos) { return members.contains(pos); }

    /** Active grid slots: one per slice of the measured length. */
    public int activeSlots() {
        // The client reads its synced length; only the server measures the structure.
        final int l = (this.level != null && this.level.isClientSide) ? this.clientLength : this.length;
        // Clamps to 0..MAX_LENGTH, so a stale or out-of-range synced value can never index past
        // the inventory.
        return Math.max(0, Math.min(MAX_LENGTH, l));
    }

    public int getClientLength() { return clientLength; }

    public int getClientEnergyStored() { return clientEnergyStored; }

    public int getClientEnergyMax() { return clientEnergyMax; }

    public int getClientPowerDelivered() { return clientPowerDelivered; }

    public int getClientRatedWatts() { return clientRatedWatts; }

    public int getClientUnits() { return clientUnits; }

    public int getClientHydro() { return clientHydro; }

    public float getClientTempC() { return clientTempDeciC / 10f; }

    public int getClientMode() { return clientMode; }

    public int getClientWaterMb() { return clientWaterMb; }

    public int getClientHotMb() { return clientHotMb; }

    public int getClientFlowMb() { return clientFlowMb; }

    public long getClientShaHashrate() { return clientShaHashrate; }

    public long getClientOtherHashrate() { return clientOtherHashrate; }

    public long getClientSatPerHour() { return clientSatPerHour; }

    /**
     * Forces a re-measure on the next server tick.
     */
    public void invalidateStructure() { nextStructureCheck = 0L; }

    /**
     * Measure the container's footprint: the first 2x2 cross-section of walls around the core, extended
     * slice by slice toward the back. Ports are rebound and the formed look is reapplied each pass.
     */
    private void measureStructure(Level level) {
        // Slices run toward the back, opposite the facing; the core sits at one corner of the
        // front slice.
        final Direction facing = getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        final Direction back = facing.getOpposite();
        final Direction right = facing.getClockWise();
        final List<BlockPos> found = new ArrayList<>();
        int measured = 0;
        // Tries four corner layouts: the right or left side crossed with up or down. The first
        // layout whose three non-core blocks are all walls is taken, and the labelled break ends
        // the search. If none fits, measured stays 0.
        find: for (Direction dx : new Direction[] { right, right.getOpposite() }) {
            for (Direction dy : new Direction[] { Direction.UP, Direction.DOWN }) {
                final BlockPos[] slice = {
                        worldPosition,
                        worldPosition.relative(dx), worldPosition.relative(dy),
                        worldPosition.relative(dx).relative(dy)
                };
                boolean ok = true;
                // Index 0 is the core itself, so only the other three front blocks must be shell
                // or port.
                for (int i = 1; i < 4; i++) {
                    if (!isWall(level, slice[i])) { ok = false; break; }
                }
                if (ok) {
                    found.clear();
                    found.addAll(List.of(slice));
                    // extend toward the back while every block of the next slice is a wall
                    for (measured = 1; measured < MAX_LENGTH; measured++) {
                        boolean sliceOk = true;
                        final List<BlockPos> next = new ArrayList<>(4);
                        for (BlockPos p : slice) {
                            // Each further slice is the front slice shifted `measured` blocks
                            // back, core column included, so all four blocks must be walls.
                            final BlockPos q = p.relative(back, measured);
                            if (!isWall(level, q)) { sliceOk = false; break; }
                            next.add(q);
                        }
                        if (!sliceOk) break;
                        found.addAll(next);
                    }
                    break find;
                }
            }
        }
        // A run of 1 slice, or no layout at all, becomes length 0.
        final int newLength = measured >= MIN_LENGTH ? measured : 0;

        // Rebind port block entities: removed members lose their core, current members gain it.
        for (BlockPos p : members) {
            // Ports that dropped out of the box are unbound before members is replaced, because
            // that old list is the only record of them.
            if (!found.contains(p) && level.getBlockEntity(p) instanceof ContainerPortBlockEntity port) {
                port.bind(null);
            }
        }
        members.clear();
        if (newLength > 0) {
            members.addAll(found);
            for (BlockPos p : members) {
                if (level.getBlockEntity(p) instanceof ContainerPortBlockEntity port) port.bind(worldPosition);
            }
        } else {
            // In an unformed layout, any ports in the partial front slice are unbound, so none
            // stays tied to a core that runs nothing.
            for (BlockPos p : found) {
                if (level.getBlockEntity(p) instanceof ContainerPortBlockEntity port) port.bind(null);
            }
        }

        // Only a change of length triggers recomputeLoad, since the inventory hook already keeps
        // the totals current for the same length.
        if (newLength != length) {
            length = newLength;
            recomputeLoad();
            setChanged();
        }
        // An empty box makes applyLook unform everything it formed before, plus the core.
        applyLook(level, facing, back, newLength > 0 ? found : List.of(), newLength);
    }

    /** Sync look blocks with the measured box; block updates fire only when a state value changes. */
    private void applyLook(Level level, Direction facing, Direction back, List<BlockPos> box, int len) {
        final Set<BlockPos> current = new HashSet<>(box);
        for (BlockPos p : lastLook) {
            // Blocks that were formed last pass but lie outside the new box are reset to unformed,
            // with placeholder corner and position values.
            if (!current.contains(p)) setFormed(level, p, false, facing, ContainerPart.Corner.DOWN_POS, ContainerPart.Along.MID);
        }
        lastLook.clear();
        // In the unformed case the core is in neither list, so it is reset explicitly.
        if (box.isEmpty()) {
            setFormed(level, worldPosition, false, facing, ContainerPart.Corner.DOWN_POS, ContainerPart.Along.FRONT);
            return;
        }
        final Direction perp = ContainerPart.perpendicular(facing);
        // Bounding values: minY marks the lower layer, minP the lower coordinate across the width,
        // and minA/maxA the two ends along the facing axis.
        int minY = Integer.MAX_VALUE, minP = Integer.MAX_VALUE, minA = Integer.MAX_VALUE, maxA = Integer.MIN_VALUE;
        for (BlockPos p : box) {
            minY = Math.min(minY, p.getY());
            minP = Math.min(minP, p.get(perp.getAxis()));
            minA = Math.min(minA, p.get(facing.getAxis()));
            maxA = Math.max(maxA, p.get(facing.getAxis()));
        }
        // When facing points along the positive axis, the front is the largest coordinate.
        // Example: facing south (+Z) with the core at z=10 and the tunnel running north, the front
        // is z=10 and the back is the smallest z.
        final int frontA = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? maxA : minA;
        final int backA = frontA == maxA ? minA : maxA;
        for (BlockPos p : box) {
            final boolean up = p.getY() > minY;
            final int pc = p.get(perp.getAxis());
            // pos is true for the column lying further in the perpendicular direction. With a
            // positive axis that is the larger coordinate; with a negative axis, the smaller one.
            final boolean pos = perp.getAxisDirection() == Direction.AxisDirection.POSITIVE ? pc > minP : pc == minP;
            final int a = p.get(facing.getAxis());
            // In a 2-slice box every block is FRONT or BACK; MID appears only from length 3
            // upward.
            final ContainerPart.Along along = a == frontA ? ContainerPart.Along.FRONT
                    : a == backA ? ContainerPart.Along.BACK : ContainerPart.Along.MID;
            setFormed(level, p, true, facing, ContainerPart.Corner.of(up, pos), along);
            // Stored as immutable, since the positions are kept beyond this pass.
            lastLook.add(p.immutable());
        }
    }

    private void setFormed(Level level, BlockPos p, boolean formed, Direction dir,
            ContainerPart.Corner corner, ContainerPart.Along along) {
        final BlockState s = level.getBlockState(p);
        // Blocks without the FORMED property, such as a replaced block, are left untouched. The
        // other properties are set only where the block state has them.
        if (!s.hasProperty(ContainerPart.FORMED)) return;
        BlockState next = s.setValue(ContainerPart.FORMED, formed);
        if (s.hasProperty(ContainerPart.CORNER)) next = next.setValue(ContainerPart.CORNER, corner);
        if (s.hasProperty(ContainerPart.DIR)) next = next.setValue(ContainerPart.DIR, dir);
        if (s.hasProperty(ContainerPart.POS)) next = next.setValue(ContainerPart.POS, along);
        // Writing only on a real change avoids resending unchanged states to clients every 100
        // ticks. The flags notify clients and skip neighbour shape updates.
        if (next != s) level.setBlock(p, next, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
    }

    private static boolean isWall(Level level, BlockPos pos) {
        final BlockState s = level.getBlockState(pos);
        return s.is(ModBlocks.CONTAINER_SHELL.get()) || s.is(ModBlocks.CONTAINER_PORT.get());
    }

    /**
     * Rebuild the collective load from the installed units: unit counts, rated power draw, liquid-cooled
     * flow demand and air-cooling capacity; the energy buffer is resized to match.
     */
    private void recomputeLoad() {
        // Only the first `length` slots count, read from the server-side field rather than the
        // synced one. Example: one slot of 10 air-cooled units drawing 3000 W each with 200 CFM
        // each gives units 10, watts 30000 and cfm 2000, so the energy buffer becomes 90000.
        // Liquid-cooled units add to hydro and flow instead of cfm.
        int units = 0, hydro = 0, watts = 0, flow = 0;
        float cfm = 0f;
        final int active = Math.min(MAX_LENGTH, Math.max(0, length));
        for (int i = 0; i < active; i++) {
            final ItemStack stack = inventory.getStackInSlot(i);
            if (stack.getItem() instanceof AsicMinerBlockItem item) {
                final AsicSpec spec = item.getSpec();
                final int n = stack.getCount();
                units += n;
                // Per-unit draw comes from Grade.minerWatts for this stack, times the stack size.
                watts += Grade.minerWatts(spec.powerDrawWatts(), stack) * n;
                if (spec.liquidCooled()) {
                    hydro += n;
                    flow += spec.ratedFlowMb() * n;
                } else {
                    cfm += spec.coolingCfm() * n;
                }
            }
        }
        this.unitCount = units;
        this.hydroCount = hydro;
        this.ratedWatts = watts;
        this.ratedFlowMb = flow;
        this.airCfm = cfm;
        energyStorage.resize(watts);
    }

    // ----- tick -----

    public static void tick(Level level, BlockPos pos, BlockState state, MiningContainerBlockEntity be) {
        // Client ticks do nothing; all simulation and measurement run on the server.
        if (level instanceof ServerLevel serverLevel) be.serverTick(serverLevel);
    }

    private final RackThermalSimulation thermal = new RackThermalSimulation();

    /**
     * Air-cooling capacity and liquid flow demand, both kept current by recomputeLoad.
     */
    private float airCfm;

    private int ratedFlowMb;

    private void serverTick(ServerLevel level) {
        if (level.getGameTime() >= nextStructureCheck) {
            nextStructureCheck = level.getGameTime() + STRUCTURE_RECHECK_TICKS;
            measureStructure(level);
        }
        // An unformed container draws no energy and skips the thermal update, so it neither heats
        // nor cools here.
        if (!isStructureValid()) {
            lastPowerDelivered = 0;
            lastShaHashrate = 0L;
            lastOtherHashrate = 0L;
            lastSatPerHour = 0L;
            lastFlowMb = 0;
            return;
        }
        final Direction facing = getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        // The heatsink scale is floored at 1, so an empty container still passes a positive scale.
        thermal.setHeatsinkScale(Math.max(1, unitCount));
        thermal.setExhaustOffset(length);

        // During crash cooldown no energy is drawn and nothing mines, but the current airflow
        // still feeds the cooldown.
        if (thermal.isCoolingDown()) {
            thermal.tickCooldown(level, worldPosition, facing, airCfm);
            lastPowerDelivered = 0;
            lastShaHashrate = 0L;
            lastOtherHashrate = 0L;
            lastSatPerHour = 0L;
            setChanged();
            return;
        }

        // Draws at most ratedWatts from the buffer. Example: rated 30000 with only 15000 stored
        // gives a powerRatio of 0.5, which halves every slot's hashrate below.
        final int powerDelivered = unitCount == 0 ? 0 : energyStorage.extractEnergy(ratedWatts, false);
        SitePower.reportDrawn(level, powerDelivered);
        lastPowerDelivered = powerDelivered;
        final float powerRatio = ratedWatts <= 0 ? 0f : (float) powerDelivered / ratedWatts;

        // Asks the coolant handler how much of the rated flow it can convert. Example: a flow of
        // 100 passes 8360 as liquid cooling. If the simulation then reports 83600 liquid watts,
        // heated = min(100, 50) = 50 mB of water becomes hot water.
        final int flow = ratedFlowMb > 0 ? coolant.convertible(ratedFlowMb) : 0;
        if (flow > 0) thermal.setLiquidCooling(flow * 83.6f);
        thermal.update(level, worldPosition, facing, powerDelivered, airCfm);
        if (flow > 0) {
            final int heated = Math.min(flow, Math.round(thermal.getLastLiquidWatts() / 1672f));
            lastFlowMb = heated > 0 ? coolant.convert(heated, ModFluids.HOT_WATER.get()) : 0;
        } else {
            lastFlowMb = 0;
        }

        // Each tick in the crash zone rolls once; a hit starts the cooldown that the branch above
        // then runs.
        if (thermal.isCrashZone() && level.random.nextFloat() < thermal.crashChance(0f, 0f)) {
            thermal.startCrashCooldown();
        }
        // Incidents are rolled only on ticks that actually delivered power.
        if (powerDelivered > 0 && level instanceof ServerLevel incidentLevel) {
            Incidents.rollMachine(incidentLevel, worldPosition, thermal.getTempC(), airCfm > 0,
                    ratedFlowMb > 0, List.of(), incidentLevel.getRandom());
        }

        // crypto mining telemetry
        final LocalDate today = MiningEra.currentDate(level);
        // Example: a slot rated 1e12 H/s with 10 units, powerRatio 0.5, throttle 0.8 and wear
        // factor 1 yields 4e12 H/s, truncated to a long.
        final float throttle = thermal.getPerformanceThrottle();
        final Map<MiningAlgorithm, Long> hashrates = new EnumMap<>(MiningAlgorithm.class);
        for (int i = 0; i < Math.min(length, MAX_LENGTH); i++) {
            final ItemStack stack = inventory.getStackInSlot(i);
            if (stack.getItem() instanceof AsicMinerBlockItem item) {
                final AsicSpec spec = item.getSpec();
                long h = (long) (spec.hashesPerSecondFor(spec.algorithm()) * stack.getCount()
                        * powerRatio * throttle * AsicMinerBlockEntity.wearFactor(stack));
                // A unit whose memory need has outgrown its limit contributes zero. A notice is
                // attempted only while powered, and nextMemoryNotice carries its timing across
                // ticks.
                final DagMemoryLimit.Shortfall outgrown = AsicMinerBlockEntity.unitShortfall(stack, spec, today);
                if (outgrown != null) {
                    h = 0;
                    if (powerDelivered > 0) {
                        nextMemoryNotice = MemoryLimitNotice.maybe(level, worldPosition,
                                ChainSpec.defaultChain(spec.algorithm()), outgrown,
                                nextMemoryNotice);
                    }
                }
                // Slots sharing an algorithm are summed into one entry before reporting.
                if (h > 0) hashrates.merge(spec.algorithm(), h, Long::sum);
            }
        }
        // Reset before summing, so an algorithm that produced nothing this tick leaves no stale
        // rate. Only the SHA-256 payout rate is kept; the other algorithms share one hashrate
        // total.
        lastShaHashrate = 0L;
        lastOtherHashrate = 0L;
        lastSatPerHour = 0L;
        for (Map.Entry<MiningAlgorithm, Long> e : hashrates.entrySet()) { // per-algorithm census and payout
            HashCensus.report(level, this.worldPosition, e.getKey(), e.getValue());
            // Payout state is created lazily per algorithm and persisted in saveAdditional;
            // earnings go to the owner's wallet or the unowned fallback.
            final HashPayout.Result result = HashPayout.tick(level, today, e.getKey(), e.getValue(),
                    payout.computeIfAbsent(e.getKey(), k -> new HashPayout.State()),
                    this.getBlockState().getBlock().getName(), worldPosition,
                    payout(level));
            if (e.getKey() == MiningAlgorithm.SHA256) {
                lastShaHashrate += e.getValue();
                lastSatPerHour = result.ratePerHour();
            } else {
                lastOtherHashrate += e.getValue();
            }
        }
        setChanged();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registered for the dashboard on load and removed again in setRemoved.
        MinerRegistry.add(this);
    }

    @Override
    public void collectMiners(MinerCollector out) {
        // Uses the last tick's delivered power rather than drawing energy, so the dashboard
        // reflects the most recent serverTick.
        if (unitCount == 0) return;
        final boolean cooling = thermal.isCoolingDown();
        final float powerRatio = ratedWatts <= 0 ? 0f : (float) lastPowerDelivered / ratedWatts;
        final float throttle = cooling ? 0f : thermal.getPerformanceThrottle();
        for (int i = 0; i < Math.min(length, MAX_LENGTH); i++) {
            final ItemStack stack = inventory.getStackInSlot(i);
            if (!(stack.getItem() instanceof AsicMinerBlockItem item)) continue;
            final AsicSpec spec = item.getSpec();
            final MiningAlgorithm algorithm = spec.algorithm();
            final int n = stack.getCount();
            final int worn = stack.getOrDefault(ModDataComponents.WEAR.get(), 0);
            // 0 = running, 1 = idle, 2 = worn out or cooling down
            int state = worn < 1000 && !cooling ? (lastPowerDelivered <= 0 ? MinerCollector.IDLE : MinerCollector.RUNNING) : MinerCollector.FAILED;
            // A running stack that has outgrown its memory limit is shown IDLE, matching the zero
            // hashrate serverTick gives it.
            if (state == MinerCollector.RUNNING && level != null
                    && AsicMinerBlockEntity.unitShortfall(stack, spec, MiningEra.currentDate(level)) != null) {
                state = MinerCollector.IDLE;
            }
            final double hashrate = state == MinerCollector.IDLE ? 0d
                    : spec.hashesPerSecondFor(algorithm) * n * powerRatio * throttle
                            * AsicMinerBlockEntity.wearFactor(stack);
            // Reported watts scale with the same power ratio, so an unpowered container shows zero
            // draw.
            final double watts = Grade.minerWatts(spec.powerDrawWatts(), stack) * n * powerRatio;
            out.add(stack.getItem().getDescriptionId(), algorithm,
                    ChainSpec.defaultChain(algorithm), n, state, hashrate, watts,
                    thermal.getTempC(), thermal.getPerformanceThrottle());
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // Read by setRemoved to tell an unload apart from a real removal.
        chunkUnloaded = true;
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        MinerRegistry.remove(this);
        // Ports are released and shell blocks unformed. The core's own position is skipped because
        // its block is the one being removed. The direction passed in is a placeholder for the
        // unformed state. Nothing is changed when the chunk merely unloads.
        if (level != null && !level.isClientSide && !chunkUnloaded) {
            for (BlockPos p : members) {
                if (level.getBlockEntity(p) instanceof ContainerPortBlockEntity port) port.bind(null);
                if (!p.equals(worldPosition)) setFormed(level, p, false, Direction.NORTH,
                        ContainerPart.Corner.DOWN_POS, ContainerPart.Along.MID);
            }
        }
    }

    private final MachineOwner owner = new MachineOwner();

    @Override
    public MachineOwner getOwner() { return owner; }

    private Wallet payout(ServerLevel level) {
        final Wallet wallet = owner.wallet(level);
        // Without an owner wallet, payouts go to Wallet.UNOWNED instead of a null target.
        return wallet != null ? wallet : Wallet.UNOWNED;
    }

    // ----- persistence -----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        owner.save(tag);
        tag.put("inventory", inventory.serializeNBT(registries));
        tag.put("energy", energyStorage.serializeNBT(registries));
        tag.put("coolant", coolant.save(registries));
        tag.putInt("length", length);
        thermal.save(tag);
        final CompoundTag pay = new CompoundTag();
        // Payout state is nested under each algorithm's enum name, which loadAdditional maps back
        // with valueOf.
        for (Map.Entry<MiningAlgorithm, HashPayout.State> e : payout.entrySet()) {
            pay.put(e.getKey().name(), e.getValue().save());
        }
        tag.put("payout", pay);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner.load(tag);
        if (tag.contains("inventory")) inventory.deserializeNBT(registries, tag.getCompound("inventory"));
        // Length must be read before recomputeLoad, because recomputeLoad counts only the first
        // `length` slots. Reading it after would size the load and energy buffer for an empty
        // container.
        length = tag.getInt("length");
        recomputeLoad();
        // Energy is restored after the buffer has been resized for the loaded miners.
        if (tag.contains("energy")) energyStorage.deserializeNBT(registries, tag.get("energy"));
        if (tag.contains("coolant")) coolant.load(registries, tag.getCompound("coolant"));
        thermal.load(tag);
        final CompoundTag pay = tag.getCompound("payout");
        for (String key : pay.getAllKeys()) {
            try {
                final HashPayout.State state = new HashPayout.State();
                state.load(pay.getCompound(key));
                // An algorithm name that no longer matches the enum throws
                // IllegalArgumentException, and that entry is dropped.
                payout.put(MiningAlgorithm.valueOf(key), state);
            } catch (IllegalArgumentException ignored) {
                // unknown algorithm name — skipped
            }
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.datacenter.mining_container");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu receives this block entity and reads its inventory and dataAccess.
        return new MiningContainerMenu(containerId, playerInventory, this);
    }
}
