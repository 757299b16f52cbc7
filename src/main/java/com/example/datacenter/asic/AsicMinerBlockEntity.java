package com.example.datacenter.asic;

import com.example.datacenter.DataCenterMod;
import com.example.datacenter.component.Grade;
import com.example.datacenter.component.Reliability;
import com.example.datacenter.cooling.CoolantLoopHandler;
import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.machine.MachineProfile;
import com.example.datacenter.machine.PrebuiltMachine;
import com.example.datacenter.machine.PrebuiltProfile;
import com.example.datacenter.machine.SyncFields;
import com.example.datacenter.mining.BitcoinPayout;
import com.example.datacenter.mining.ChainPayout;
import com.example.datacenter.mining.ChainSpec;
import com.example.datacenter.mining.DagMemoryLimit;
import com.example.datacenter.mining.DogecoinBlockReward;
import com.example.datacenter.mining.MemoryLimitNotice;
import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.MiningIncome;
import com.example.datacenter.mining.MiningPolicy;
import com.example.datacenter.mining.RetiredChainNotice;
import com.example.datacenter.mining.dashboard.MinerCollector;
import com.example.datacenter.mining.dashboard.MinerSource;
import com.example.datacenter.power.Busway;
import com.example.datacenter.power.MachineEnergy;
import com.example.datacenter.rack.MachineSoundSource;
import com.example.datacenter.rack.RackThermalSimulation;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.registry.ModFluids;
import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * An ASIC miner: mines one chain with its model's algorithm and credits the owner's wallet.
 * Power is drawn at a rate that follows the grade and overclock; heat runs through the shared
 * thermal simulation, optionally with a water coolant loop, and the unit wears over time.
 * <p>
 * The mined coin is resolved by {@link #activeChain()}; {@link #setChain} only accepts coins
 * whose algorithm the model supports.
 */
public class AsicMinerBlockEntity extends MachineBlockEntity implements MenuProvider, MachineSoundSource, PrebuiltMachine,
    MinerSource {
    private final AsicSpec spec;
    /**
     * Exact-rate RF buffer: max in = max out = the rate, with a small warm-up buffer.
     */
    private final RateEnergyStorage rateStorage;
    /** The algorithm this unit mines toward its target coin; initially the model's own algorithm. */
    private MiningAlgorithm algorithm;
    /** Water loop for liquid-cooled models; {@code null} on air-cooled ones. */
    private final CoolantLoopHandler coolant;
    /** Hot water produced last tick (mB). */
    private int lastFlowMb = 0;

    private long currentHashrate = 0;
    /** Fractional coin units mined but not yet credited, per coin. */
    private final double[] accumulated = new double[CoinMarket.values().length];
    /** Bitcoin blocks this unit has found solo. */
    private long soloBlocksFound = 0L;
    private double lastNetworkHashrate = 0;
    private double lastShare = 0;
    private boolean lastChainExists = false;
    private long nextRetiredNotice = 0L;

    /**
     * The specific coin mined. A block is one chain; its mining algorithm belongs to that chain.
     */
    @Nullable
    private CoinMarket targetChain;
    /** Earning rate per hour — synced for the client readout. */
    private long lastRatePerHour = 0;
    private long lastDogeRatePerHour = 0;
    private int lastPowerDelivered = 0;

    /**
     * Accumulated wear 0-1000‰. {@link #needsExchange()} flags when the device should be swapped.
     * Overclocking accelerates it.
     */
    private int wear = 0;

    private int grade;
    /** Empty handler: the unit has no bays for parts or fans. */
    private final ItemStackHandler noBays = new ItemStackHandler(0);
    private final SyncFields sync;

    /**
     * Counts wear rolls so that wear is applied once per second (every 20 calls).
     */
    private int wearClock;
    public AsicMinerBlockEntity(BlockPos pos, BlockState state, AsicSpec spec) {
        super(ModBlockEntities.ASIC_MINER.get(), pos, state, storageFor(spec));
        this.spec = spec;
        // The cast holds because the super call is handed the RateEnergyStorage built by
        // storageFor, and updateRate() depends on it being that type.
        this.rateStorage = (RateEnergyStorage) energyStorage;
        this.algorithm = spec.algorithm();
        // Liquid-cooled models get a 4000 mB loop that accepts only water; air-cooled ones keep
        // null, which every coolant use checks for.
        this.coolant = spec.liquidCooled()
            ? new CoolantLoopHandler(4000, f -> f.getFluid().isSame(Fluids.WATER))
            : null;

        // Values synced to the client screen.
        this.sync = SyncFields.builder()
            .integer("energy", () -> energyStorage.getEnergyStored())
            .integer("energyMax", () -> energyStorage.getMaxEnergyStored())
            .longValue("hashrate", () -> currentHashrate)
            .longValue("ratePerHour", () -> lastRatePerHour)
            .plain("payoutMode",
                () -> level instanceof ServerLevel sl
                        ? MiningPolicy.forMachine(sl, worldPosition)
                            .modeCode(MiningEra.currentDate(sl))
                        : 0)
            .integer("soloBlocksHere",
                () -> (int) Math.min(Integer.MAX_VALUE, soloBlocksFound))
            .longValue("dogeRatePerHour", () -> lastDogeRatePerHour)
            .plain("powerDelivered", () -> lastPowerDelivered)
            .plain("algorithm", () -> algorithm.ordinal())
            .integer("tempDeciC",
                () -> Math.round(thermal.getTempC() * 10f))
            .plain("mode", () -> thermal.getLastMode())
            .plain("water",
                () -> coolant == null ? 0 : coolant.input().getFluidAmount())
            .plain("hot",
                () -> coolant == null ? 0 : coolant.output().getFluidAmount())
            .plain("flow", () -> lastFlowMb)
            .plain("wear", () -> wear)
            .integer("upkeep", this::upkeepPacked)
            .plain("overclock", () -> overclockStep)
            .integer("contractStatus", () -> serviceContract.packStatus(this))
            .integer("contractFee",
                () -> (int) Math.min(Integer.MAX_VALUE,
                    com.example.datacenter.staff.ServiceContract.feePerServerCents())) // cents, clamped
            .build();
    }

    /**
     * The spec's rated draw, at least 1 W.
     */
    private static int ratedOf(AsicSpec spec) {
        return Math.max(1, spec.powerDrawWatts());
    }

    // Capacity = 3x rated (warm-up buffer); rate set per tick by updateRate().
    private static RateEnergyStorage storageFor(AsicSpec spec) {
        int rated = ratedOf(spec);
        // Example: a 3250 W spec gives a 9750 RF buffer with in and out limits of 3250. A spec
        // reporting 0 W still gets capacity 3 and rate 1 through ratedOf.
        return new RateEnergyStorage(rated * 3, rated);
    }

    /**
     * Energy buffer whose receive/extract limits can be changed, so an overclock can raise the draw.
     */
    static final class RateEnergyStorage extends MachineEnergy {
        RateEnergyStorage(int capacity, int rate) {
            super(capacity, rate, rate);
        }

        void setRate(int rate) {
            this.maxReceive = rate;
            this.maxExtract = rate;
        }
    }

    // ---- MachineBlockEntity hooks ----------------------------------------

    @Override
    public MachineProfile profile() {
        return PrebuiltProfile.INSTANCE;
    }

    @Override
    protected SyncFields sync() {
        return sync;
    }

    @Override
    public net.neoforged.neoforge.items.ItemStackHandler getInventory() {
        return noBays;
    }

    @Override
    protected net.neoforged.neoforge.items.ItemStackHandler fanInventory() {
        return noBays;
    }

    /** A real ASIC's controller carries no owner-installed programming bay. */
    @Override
    protected boolean hasSoftware() {
        return false;
    }

    @Override
    protected boolean ticksSoftware() {
        return false;
    }

    @Override
    protected boolean savesIdleOverclock() {
        return false;
    }

    @Override
    protected boolean savesLastOutput() {
        return false;
    }

    /** A single built-in heatsink. */
    @Override
    protected int heatsinkCount() {
        return 1;
    }

    /** Airflow comes from the model's built-in fans. */
    @Override
    public float totalFanCfm() {
        return spec.coolingCfm();
    }

    /** Clears the output readings when a cooldown starts. */
    @Override
    protected void clearOutput(boolean cooldown) {
        // A non-cooldown call keeps the last readings.
        if (!cooldown) {
            return;
        }
        lastPowerDelivered = 0;
        currentHashrate = 0L;
        lastNetworkHashrate = 0;
        lastShare = 0;
        lastRatePerHour = 0L;
        lastDogeRatePerHour = 0L;
        lastChainExists = false;
        setChanged();
    }

    // The unit's quality grade scales its rated draw (see ratedWatts()).
    public AsicSpec getSpec() {
        return spec;
    }

    public int getGrade() {
        return grade;
    }

    /**
     * Sets the unit's quality grade (clamped), syncing to clients when it changes.
     */
    public void setGrade(int g) {
        int clamped = Grade.clamp(g);
        if (clamped != grade) {
            grade = clamped;
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }
    }

    /**
     * The grade-scaled rated draw in watts (no overclock).
     */
    public int ratedWatts() {
        return Grade.minerWatts(spec.powerDrawWatts(), grade);
    }

    /**
     * Accumulated wear 0-1000‰; 1000 means the unit is dead.
     */
    @Override
    public int getWear() {
        return wear;
    }

    public int getClientWear() {
        return sync.intValue("wear");
    }

    /**
     * Clamps to 0-1000 and syncs to clients when the value changes.
     */
    public void setWear(int p) {
        // Example: setWear(1200) stores 1000 and setWear(-5) stores 0. No update is sent when the
        // clamped value is unchanged.
        int clamped = Math.max(0, Math.min(1000, p));
        if (clamped != wear) {
            wear = clamped;
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }
    }

    /**
     * True once wear reaches the configured exchange threshold.
     */
    @Override
    public boolean needsExchange() {
        return wear >= com.example.datacenter.Config.PREBUILT_EXCHANGE_AT_WEAR_PERMILLE.get();
    }

    /** The operator swapped the wall-plugged device. */
    @Override
    public void exchangeDevice() {
        setWear(0);
    }

    @Override
    public net.minecraft.world.item.Item deviceItem() {
        return getBlockState().getBlock().asItem();
    }

    /**
     * Performance multiplier for a wear level: full performance while the condition
     * (1000 - wear) stays at or above the configured threshold, then falling linearly
     * toward the configured minimum.
     */
    public static float performanceFactor(int wearPermille) {
        // Example with a full-performance threshold of 500 and a 50% minimum: wear 700 gives
        // condition 300 and 0.5 + 0.5 × 300 / 500 = 0.8. Wear above 1000 makes condition negative,
        // which is floored to 0 and yields the minimum.
        int condition = 1000 - Math.max(0, wearPermille);
        int full = com.example.datacenter.Config.PREBUILT_FULL_PERFORMANCE_PERMILLE.get();
        // full > 0 guards the division; a non-positive threshold means full performance at any
        // wear.
        if (condition < full && full > 0) {
            float min = com.example.datacenter.Config.PREBUILT_MIN_PERFORMANCE_PERCENT.get() / 100f;
            return min + (1f - min) * Math.max(0, condition) / full;
        }
        return 1.0f;
    }

    /**
     * Performance multiplier for the wear stored on an item stack; a fully worn unit gives nothing.
     */
    public static float wearFactor(net.minecraft.world.item.ItemStack stack) {
        int worn = stack.getOrDefault(com.example.datacenter.registry.ModDataComponents.WEAR.get(), 0);
        // A fully worn stack gives 0 rather than the configured minimum that performanceFactor
        // would return.
        return worn >= 1000 ? 0.0f : performanceFactor(worn);
    }

    /**
     * Watts this unit wants: the grade rating, scaled by the overclock power multiplier
     * ({@link com.example.datacenter.component.Overclock}). A dead unit draws nothing.
     */
    private int demandWatts() {
        // A dead unit asks for 0 W, so it draws no power, produces no hashrate and rolls no wear.
        if (wear >= 1000) {
            return 0;
        }
        int base = ratedWatts();
        if (overclockStep == 0) {
            return base;
        }
        float f = com.example.datacenter.component.Overclock.fraction(overclockStep);
        return Math.round(base * com.example.datacenter.component.Overclock.powerMultiplier(f));
    }

    /**
     * Sets the buffer's transfer rate: the rated draw, or the overclocked demand if that is higher.
     */
    private void updateRate() {
        // The limit never drops below the spec's ungraded rating. With an overclock it rises to
        // the grade-scaled, overclocked demand when that is larger, so extractEnergy in runLoadout
        // can return the full demand.
        rateStorage.setRate(overclockStep == 0
            ? ratedOf(spec)
            : Math.max(ratedOf(spec), demandWatts()));
    }

    @Override
    public void setOverclockStep(int step) {
        super.setOverclockStep(step);
        updateRate();
    }

    // ---- Persistence (grade) --------------------------------------------

    @Override
    protected void collectImplicitComponents(
        net.minecraft.core.component.DataComponentMap.Builder components
    ) {
        super.collectImplicitComponents(components);
        // Grade 0 is left off the item; applyImplicitComponents reads a missing component back as
        // 0.
        if (grade != 0) {
            components.set(
                com.example.datacenter.registry.ModDataComponents.GRADE.get(),
                grade
            );
        }
        // Only a non-zero wear rides the item, so a pristine unit stacks clean.
        if (wear != 0) {
            components.set(
                com.example.datacenter.registry.ModDataComponents.WEAR.get(),
                wear
            );
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        Integer stackGrade = input.get(
            com.example.datacenter.registry.ModDataComponents.GRADE.get()
        );
        // Through setGrade and setWear, so stack values are clamped and synced like any other
        // change.
        setGrade(stackGrade == null ? 0 : stackGrade);
        Integer stackWear = input.get(
            com.example.datacenter.registry.ModDataComponents.WEAR.get()
        );
        setWear(stackWear == null ? 0 : stackWear);
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // Grade and wear travel as item components, so they are stripped from the tag to avoid
        // being stored twice.
        tag.remove("grade");
        tag.remove("wear");
    }

    @Override
    public int getLastPowerDemand() {
        return demandWatts();
    }

    @Override
    public void collectMiners(com.example.datacenter.mining.dashboard.MinerCollector out) {
        com.example.datacenter.rack.RackThermalSimulation th = getThermal();
        // Dashboard state: 2 when dead or cooling down, 1 when unpowered or not hashing, 0 when
        // mining.
        int state = wear >= 1000 || th.isCoolingDown() ? MinerCollector.FAILED
            : lastPowerDelivered <= 0 || currentHashrate <= 0 ? MinerCollector.IDLE : MinerCollector.RUNNING;
        out.add(getBlockState().getBlock().getDescriptionId(), algorithm,
            activeChain(), 1, state, currentHashrate, lastPowerDelivered,
            th.getTempC(), th.getPerformanceThrottle());
    }

    /**
     * The algorithm this unit currently mines.
     */
    public MiningAlgorithm getAlgorithm() {
        return algorithm;
    }

    /**
     * Retargets the unit to the default chain of the given algorithm.
     */
    public void setAlgorithm(MiningAlgorithm a) {
        setChain(ChainSpec.defaultChain(a));
    }

    /**
     * Re-point this unit at another coin — its algorithm follows. Refuses a coin whose algorithm is
     * outside the model's {@link AsicSpec#supportedAlgorithms()}.
     */
    public void setChain(CoinMarket coin) {
        MiningAlgorithm a = ChainSpec.of(coin).algorithm();
        // An unsupported coin leaves algorithm, target and readouts untouched. setAlgorithm goes
        // through here too, so it is refused the same way.
        if (!spec.supportedAlgorithms().contains(a)) {
            return; // refuse — this fixed-function model can't be flashed to another algorithm
        }
        // No-op when nothing changes, so repeated calls don't wipe the readouts.
        if (algorithm == a && targetChain == coin) {
            return;
        }
        algorithm = a;
        targetChain = coin;
        // Readouts belong to the old chain; zeroing them keeps the screen from showing stale
        // figures until the next tick.
        currentHashrate = 0L;
        lastNetworkHashrate = 0;
        lastShare = 0;
        lastRatePerHour = 0L;
        lastDogeRatePerHour = 0L;
        lastChainExists = false;
        setChanged();
        if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    /**
     * The coolant loop, or {@code null} on air-cooled units.
     */
    public CoolantLoopHandler getCoolant() {
        return coolant;
    }

    /** Water in the input tank (mB) on the client; {@code 0} for air-cooled units. */
    public int getClientWaterMb() {
        return sync.intValue("water");
    }

    /** Hot water in the output tank (mB), synced. */
    public int getClientHotMb() {
        return sync.intValue("hot");
    }

    /**
     * Hot water produced last tick (mB), synced.
     */
    public int getClientFlowMb() {
        return sync.intValue("flow");
    }

    /**
     * Payout mode code from the mining policy, synced.
     */
    public int getClientPayoutMode() {
        return sync.intValue("payoutMode");
    }

    /**
     * Solo blocks this unit has found, synced.
     */
    public int getClientSoloBlocksHere() {
        return sync.intValue("soloBlocksHere");
    }

    /**
     * Temperature in °C ×10.
     */
    public int getClientTempDeciC() {
        return sync.intValue("tempDeciC");
    }

    /**
     * Cooling mode code from the thermal simulation, synced. (Temperature is {@link #getClientTempDeciC}.)
     */
    public int getClientMode() {
        return sync.intValue("mode");
    }

    @Override
    public boolean soundRunning() {
        return activity.mask() != 0;
    }

    @Override
    public boolean soundFaulted() {
        return activity.faulted();
    }

    @Override
    public float soundAirflowCfm() {
        return spec.coolingCfm();
    }

    @Override
    public float soundLoad() {
        return 1.0f;
    }

    @Override
    public MachineSoundSource.Kind soundKind() {
        return MachineSoundSource.Kind.ASIC;
    }

    /**
     * The algorithm the client screen renders, decoded from the synced ordinal.
     */
    public MiningAlgorithm getClientAlgorithm() {
        MiningAlgorithm[] values = MiningAlgorithm.values();
        // floorMod keeps an out-of-range synced ordinal inside the array instead of throwing.
        return values[Math.floorMod(sync.intValue("algorithm"), values.length)];
    }

    public long getCurrentHashrate() {
        return currentHashrate;
    }

    public double getLastNetworkHashrate() {
        return lastNetworkHashrate;
    }

    public double getLastShare() {
        return lastShare;
    }

    public boolean isLastChainExists() {
        return lastChainExists;
    }

    public int getClientEnergyStored() {
        return sync.intValue("energy");
    }

    public int getClientEnergyMax() {
        return sync.intValue("energyMax");
    }

    public long getClientHashrate() {
        return sync.longValue("hashrate");
    }

    /**
     * Dogecoin merge-mining rate on Litecoin units, synced.
     */
    public long getClientDogeRatePerHour() {
        return sync.longValue("dogeRatePerHour");
    }

    public long getClientRatePerHour() {
        return sync.longValue("ratePerHour");
    }

    /**
     * Last RF/t actually drawn (0 = unpowered), synced for the status row.
     */
    public int getClientPowerDelivered() {
        return sync.intValue("powerDelivered");
    }

    // ---- Ticker -----------------------------------------------------------

    public static void tick(
        net.minecraft.world.level.Level level,
        BlockPos pos,
        BlockState state,
        AsicMinerBlockEntity be
    ) {
        if (level.isClientSide) {
            // The client side only drives sounds; all simulation and payout is server-side.
            com.example.datacenter.client.sound.MachineSounds.tick(be);
            return;
        }
        // Pull power from the busway before the server tick uses it.
        Busway.draw(be);
        be.serverTick();
        if (level instanceof ServerLevel contractLevel) {
            be.serviceContract.tick(contractLevel, be);
        }
        refreshState(level, pos, state, be);
    }

    /**
     * Every 40 ticks (staggered by position), updates the WALLED and RUNNING block-state flags;
     * the block is only rewritten when a flag changed.
     */
    private static void refreshState(
        net.minecraft.world.level.Level level, BlockPos pos, BlockState state, AsicMinerBlockEntity be
    ) {
        // Adding the position staggers refreshes so miners don't all update on the same tick. Each
        // position still hits zero once every 40 ticks, even when the sum is negative.
        if ((level.getGameTime() + pos.asLong()) % 40L != 0L) {
            return;
        }
        boolean walled = AsicMinerBlock.isWalledIn(level, pos, state.getValue(AsicMinerBlock.FACING));
        boolean running = be.soundRunning();
        BlockState desired = state.setValue(AsicMinerBlock.WALLED, walled).setValue(AsicMinerBlock.RUNNING, running);
        // setValue returns the same state object when the value is unchanged, so a reference check
        // detects a real flag change.
        if (desired != state) {
            level.setBlock(pos, desired, 3);
        }
    }

    @Override
    protected void runLoadout(TickContext context) {
        Direction facing = context.facing();
        float overclock = com.example.datacenter.component.Overclock.fraction(overclockStep);
        // A burned unit (wear pegged) produces no hashrate.
        boolean burned = wear >= 1000;
        int maxWatts = ratedWatts();
        int demand = demandWatts();
        // Draw the demanded power from the buffer.
        updateRate();
        int draw = energyStorage.extractEnergy(demand, false);
        noteDraw(demand, draw);
        com.example.datacenter.power.SitePower.reportDrawn(level, draw);
        lastPowerDelivered = draw;
        // Fraction of the demand actually delivered; example: 1625 of 3250 gives 0.5, halving the
        // hashrate below. A zero demand (dead unit) gives 0 rather than dividing by zero.
        float powered = demand <= 0 ? 0.0f : (float) draw / demand;

        int flowMb = 0;
        if (coolant != null) {
            flowMb = coolant.convertible(spec.ratedFlowMb());
            // Example: a rated flow of 10 mB that the loop can convert gives 836 W of liquid
            // cooling to the thermal model.
            thermal.setLiquidCooling(flowMb * 83.6f);
        }

        thermal.update(level, worldPosition, facing, draw, spec.coolingCfm());
        if (coolant != null) {
            // Hot water moved is the liquid heat actually carried, capped at the flow offered.
            // Example: 3344 W carried gives 2 mB, never more than flowMb.
            int movedMb = Math.min(flowMb, Math.round(thermal.getLastLiquidWatts() / 1672f));
            // convert's result, not movedMb, is stored, so the readout shows what the loop really
            // converted.
            lastFlowMb = movedMb > 0
                ? coolant.convert(movedMb, ModFluids.HOT_WATER.get())
                : 0;
        }
        if (thermal.isCrashZone()
            && level.random.nextFloat() < thermal.crashChance(0.0f, 0.0f)) {
            thermal.startCrashCooldown();
        }
        // Hashrate scales with the delivered power share and the thermal throttle.
        float hashrateThisTick = spec.hashesPerSecondFor(algorithm)
            * powered * thermal.getPerformanceThrottle();
        if (overclock > 0.0f) {
            hashrateThisTick *= com.example.datacenter.component.Overclock.outputMultiplier(overclock);
        }
        // Wear yield: worn chips return less for the same watts (see performanceFactor).
        if (wear > 0) {
            hashrateThisTick *= performanceFactor(wear);
        }
        // A unit whose memory falls short of the active chain's requirement mines nothing;
        // a powered unit sends its owner a notice instead.
        DagMemoryLimit.Shortfall memoryGone = memoryShortfall(MiningEra.currentDate(level));
        if (memoryGone != null) {
            hashrateThisTick = 0;
            if (draw > 0 && level instanceof ServerLevel noticeLevel) {
                // nextRetiredNotice is passed in and replaced by the result. The same field is
                // shared with RetiredChainNotice in tickChain.
                nextRetiredNotice = MemoryLimitNotice.maybe(
                    noticeLevel, worldPosition, activeChain(), memoryGone, nextRetiredNotice);
            }
        }
        // A burned unit already has zero demand and so zero power; this also pins the stored
        // hashrate to 0.
        currentHashrate = burned ? 0L : (long) hashrateThisTick;
        com.example.datacenter.endgame.HashCensus.report(
            level, worldPosition, algorithm, currentHashrate);
        activity.publish(this, draw > 0 ? 1 : 0, com.example.datacenter.incident.Incidents.anyFault(level, worldPosition));
        if (draw > 0 && level instanceof ServerLevel incidentLevel) {
            com.example.datacenter.incident.Incidents.rollMachine(
                incidentLevel, worldPosition, thermal.getTempC(),
                coolant == null, coolant != null, java.util.List.of(), incidentLevel.getRandom());
        }

        // Payout and readouts only run server-side with a non-zero hashrate; otherwise the chain
        // readouts are cleared for this tick.
        if (currentHashrate > 0 && level instanceof ServerLevel serverLevel) {
            LocalDate date = MiningEra.currentDate(level);
            // SCRYPT always pays through tickLitecoin (LTC plus merge-mined DOGE). SHA256 splits
            // Bitcoin, which tracks solo blocks, from other SHA256 chains. Every other algorithm
            // pays its active chain.
            switch (algorithm) {
                case SCRYPT -> tickLitecoin(serverLevel, date, currentHashrate);
                case SHA256 -> {
                    if (activeChain() == CoinMarket.BTC) {
                        tickBitcoin(serverLevel, date, currentHashrate);
                    } else {
                        tickChain(serverLevel, activeChain(), MiningAlgorithm.SHA256, date, currentHashrate);
                    }
                }
                default -> tickChain(serverLevel, activeChain(), algorithm, date, currentHashrate);
            }
        } else {
            lastNetworkHashrate = 0;
            lastShare = 0;
            lastRatePerHour = 0L;
            lastDogeRatePerHour = 0L;
            lastChainExists = false;
        }
        // Wear accrues only on ticks that drew power, so an unpowered unit never ages.
        if (draw > 0) {
            rollWear(overclock);
        }

        if (context.debug()) {
            DataCenterMod.LOGGER.info(
                "[AsicMiner {} {}] rated={} delivered={} hashrate={} networkHashrate={} share={} wear={}",
                getBlockPos(),
                spec.realModel(),
                maxWatts,
                draw,
                currentHashrate,
                lastNetworkHashrate,
                lastShare,
                wear
            );
        }
        setChanged();
    }

    /**
     * Rolls wear once per second: an overclocked unit may burn out outright; otherwise wear grows
     * with the chip temperature, the configured rate, the overclock and the upkeep factor.
     */
    private void rollWear(float overclockFraction) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (wear >= 1000) {
            return; // already dead
        }
        // Rolled once per second, not every tick.
        if (++wearClock % 20 != 0) {
            return;
        }
        float chipTempC = thermal.getTempC();
        // Only an overclock can burn the board up outright (wear pegs to 1000).
        if (overclockFraction > 0.0f) {
            // The per-tick burn chance is multiplied by 20 because one roll stands in for the
            // whole second; example: 0.001 per tick becomes a 0.02 roll.
            double burnUpRate = 20.0
                * com.example.datacenter.component.Overclock.burnChancePerTick(overclockFraction, grade, chipTempC);
            if (burnUpRate > 0.0 && random.nextDouble() < burnUpRate) {
                // Set directly rather than through setWear, so this branch does its own setChanged
                // and block update.
                wear = 1000; // a burned-up ASIC mines nothing
                setChanged();
                serverLevel.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
                com.example.datacenter.wallet.OwnerMessages.aboutMachine(serverLevel, worldPosition,
                    net.minecraft.network.chat.Component
                        .translatable("message.datacenter.prebuilt_burned",
                            getBlockState().getBlock().getName(), worldPosition.getX(),
                            worldPosition.getY(), worldPosition.getZ())
                        .withStyle(net.minecraft.ChatFormatting.RED));
                return;
            }
        }
        // Normal wear is a config policy; a rate of 0 disables it.
        double nominalWearRate = com.example.datacenter.Config.PREBUILT_WEAR_RATE_PERCENT.get() / 100.0;
        // Checked after the burn-up roll, so a zero rate still lets an overclocked unit burn out.
        if (nominalWearRate <= 0.0) {
            return;
        }
        double wearChancePerTick = Reliability.wearChance(Reliability.Kind.OTHER, chipTempC, 1000);
        double overclockWearMultiplier = 1.0
            + overclockFraction * com.example.datacenter.Config.PREBUILT_OVERCLOCK_WEAR_PERCENT.get() / 100.0;
        double load = upkeep.factor(serverLevel.getGameTime(), chipTempC,
            thermal.getLastMode() != RackThermalSimulation.MODE_HEAT_OFF);
        // Expected wear per second in permille; the product of chance, config rate, overclock
        // multiplier and upkeep load.
        double expectedWearPerSecond = 20.0 * wearChancePerTick
            * nominalWearRate * overclockWearMultiplier * load;
        // Stochastic rounding keeps the average exact: 2.3 adds 2, plus one more 30% of the time.
        int wearPermille = (int) Math.floor(expectedWearPerSecond);
        if (random.nextDouble() < expectedWearPerSecond - wearPermille) {
            wearPermille++;
        }
        if (wearPermille > 0) {
            setWear(wear + wearPermille);
        }
    }

    /**
     * Bitcoin payout for this tick; counts solo blocks found and credits the earned satoshis.
     */
    private void tickBitcoin(ServerLevel serverLevel, LocalDate date, long hashrateThisTick) {
        BitcoinPayout.Tick bitcoinTick = BitcoinPayout.tick(
            serverLevel,
            date,
            hashrateThisTick,
            getBlockState().getBlock().getName(),
            worldPosition
        );
        lastChainExists = bitcoinTick.chainExists();
        if (!bitcoinTick.chainExists()) {
            lastNetworkHashrate = 0;
            lastShare = 0;
            lastRatePerHour = 0L;
            return;
        }
        lastNetworkHashrate = bitcoinTick.network();
        lastShare = bitcoinTick.share();
        lastRatePerHour = bitcoinTick.ratePerHour();
        // A found block is counted before crediting, and setChanged keeps the count in the save
        // even on ticks that pay no whole units.
        if (bitcoinTick.blockFound()) {
            soloBlocksFound += 1;
            setChanged();
        }
        credit(serverLevel, CoinMarket.BTC, MiningIncome.scale(bitcoinTick.satoshiEarned()));
    }

    /**
     * Pays this tick's earnings on the given chain and updates the readouts; a chain that
     * doesn't exist at the date pays nothing.
     */
    private void tickChain(ServerLevel serverLevel, CoinMarket coin, MiningAlgorithm algorithm, LocalDate date, long hashrateThisTick) {
        ChainPayout.Tick pt = ChainPayout.tick(coin, algorithm, date, hashrateThisTick);
        lastChainExists = pt.chainExists();
        // Every tickChain call zeroes the Dogecoin rate. tickLitecoin sets it again afterwards, so
        // the merge-mine step must run after this one.
        lastDogeRatePerHour = 0L;
        if (!pt.chainExists()) {
            lastNetworkHashrate = 0;
            lastShare = 0;
            lastRatePerHour = 0L;
            return;
        }
        lastNetworkHashrate = pt.network();
        lastShare = pt.share();
        lastRatePerHour = pt.ratePerHour();
        nextRetiredNotice = RetiredChainNotice.maybe(
            serverLevel, worldPosition, coin, date, nextRetiredNotice);
        credit(serverLevel, coin, pt.unitsEarned());
    }

    /** The target chain if it matches the current algorithm, otherwise the algorithm's default chain. */
    public CoinMarket activeChain() {
        // targetChain can disagree with algorithm, for example after a load fell back to the
        // model's algorithm. Such a target is ignored in favour of the algorithm's default chain
        // rather than mined with the wrong algorithm.
        return targetChain != null && ChainSpec.of(targetChain).algorithm() == algorithm
            ? targetChain : ChainSpec.defaultChain(algorithm);
    }

    /**
     * Memory shortfall of an item-form unit against its spec's default chain at the given date,
     * or {@code null} if it fits.
     */
    @javax.annotation.Nullable
    public static DagMemoryLimit.Shortfall unitShortfall(ItemStack stack, AsicSpec spec, LocalDate era) {
        return DagMemoryLimit.check(stack, ChainSpec.defaultChain(spec.algorithm()), era);
    }

    /** Memory shortfall of this block against its active chain at the given date, or {@code null}. */
    @javax.annotation.Nullable
    public DagMemoryLimit.Shortfall memoryShortfall(LocalDate era) {
        return DagMemoryLimit.check(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(getBlockState().getBlock()), activeChain(), era);
    }

    /** The exact supported coin this block is mining, for HUD/label display. */
    public CoinMarket getClientChain() {
        return activeChain();
    }

    /** Accumulate fractional units; pay whole units out to the wallet. */
    private void credit(ServerLevel serverLevel, CoinMarket coin, double unitsEarned) {
        int idx = coin.ordinal();
        accumulated[idx] += unitsEarned;
        // Only whole units reach the wallet; the remainder stays per coin. Example: 0.7 banked
        // plus 0.6 earned pays 1 and keeps 0.3.
        long whole = (long) Math.floor(accumulated[idx]);
        if (whole > 0) {
            accumulated[idx] -= whole;
            payout(serverLevel).mined(coin, whole);
        }
    }

    /** Mines Litecoin and, while the chain exists, merge-mines Dogecoin. */
    private void tickLitecoin(ServerLevel serverLevel, LocalDate date, long hashrateThisTick) {
        tickChain(serverLevel, CoinMarket.LTC, MiningAlgorithm.SCRYPT, date, hashrateThisTick);
        // lastChainExists was just set by the Litecoin tickChain call, so Dogecoin is merge-mined
        // only while Litecoin exists at this date.
        if (lastChainExists) {
            tickDogecoinMergeMined(serverLevel, date, hashrateThisTick);
        }
    }

    private void tickDogecoinMergeMined(ServerLevel serverLevel, LocalDate date, long hashrateThisTick) {
        // Before the merge-mining start date Dogecoin pays nothing and its rate readout is zeroed.
        if (date.isBefore(DogecoinBlockReward.MERGE_MINING_WITH_LITECOIN_START)) {
            lastDogeRatePerHour = 0L;
            return;
        }
        ChainPayout.Tick dt = ChainPayout.mergeMined(CoinMarket.DOGE, MiningAlgorithm.SCRYPT, date, hashrateThisTick);
        lastDogeRatePerHour = dt.ratePerHour();
        credit(serverLevel, CoinMarket.DOGE, dt.unitsEarned());
    }

    /** The owner's name for the screen. */
    public net.minecraft.network.chat.Component getClientOwnerName() {
        return owner.displayName();
    }

    /** Route payouts to the owner's wallet, or to the unowned wallet. */
    private Wallet payout(ServerLevel serverLevel) {
        Wallet wallet = owner.wallet(serverLevel);
        // Earnings are never dropped: with no owner wallet they go to the unowned wallet.
        return wallet != null ? wallet : Wallet.UNOWNED;
    }

    // ---- Persistence ---------------------------------------

    @Override
    protected void saveBays(CompoundTag tag, HolderLookup.Provider registries) {
        if (grade != 0) {
            tag.putInt("grade", grade);
        }
        for (CoinMarket c : CoinMarket.values()) {
            tag.putDouble(c.dustKey, accumulated[c.ordinal()]);
        }
        tag.putLong("soloBlocksFound", soloBlocksFound);
        tag.putString("algorithm", algorithm.name());
        if (targetChain != null) {
            tag.putString("chain", targetChain.name());
        }
        if (coolant != null) {
            tag.put("coolant", coolant.save(registries));
        }
        if (wear != 0) {
            tag.putInt("wear", wear);
        }
    }

    @Override
    protected void loadBays(CompoundTag tag, HolderLookup.Provider registries) {
        // An absent key reads as 0, so an old save loads as grade 0 and wear 0.
        grade = Grade.clamp(tag.getInt("grade")); // absent -> grade 0
        wear = Math.max(0, Math.min(1000, tag.getInt("wear")));
        if (coolant != null && tag.contains("coolant")) {
            coolant.load(registries, tag.getCompound("coolant"));
        }
        soloBlocksFound = tag.getLong("soloBlocksFound");
        // Reset first so a missing or unknown chain name clears any previous target; activeChain
        // then falls back to the default chain.
        targetChain = null;
        if (tag.contains("chain")) {
            try {
                targetChain = CoinMarket.valueOf(tag.getString("chain"));
            } catch (IllegalArgumentException ignored) {
                targetChain = null;
            }
        }
        for (CoinMarket c : CoinMarket.values()) {
            // A coin with no saved dust key starts from 0.
            accumulated[c.ordinal()] = tag.getDouble(c.dustKey);
        }
        // Without an "algorithm" key the current value is kept, which on a fresh entity is the
        // model's own algorithm.
        if (tag.contains("algorithm")) {
            String saved = tag.getString("algorithm");
            // only an algorithm this model CAN mine; anything else falls back to the model's own algorithm.
            this.algorithm = spec.supportedAlgorithms().stream().filter(a -> a.name().equals(saved)).findFirst().orElse(spec.algorithm());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // updateRate() reads `overclockStep`, which the base {@link MachineBlockEntity#loadAdditional} restores
        // just above — so this re-derives the rate buffer from the saved overclock.
        updateRate();
    }

    // ---- UI ---------------------------------------------------------------

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public net.minecraft.world.inventory.AbstractContainerMenu createMenu(int containerId, net.minecraft.world.entity.player.Inventory playerInventory, net.minecraft.world.entity.player.Player player) {
        return new AsicMinerMenu(containerId, playerInventory, this);
    }
}
