/*
 * Runs a mining rig that holds up to five server items in bays, plus a fan bay. Each server tick,
 * the processors in those servers become one hashrate, scaled by delivered power, overclock, heat
 * throttle, RAM, memory bandwidth and software. The static tick draws from the busway, runs the
 * base server tick and then the service contract. The overridden runLoadout builds the hashrate,
 * feeds thermal, incident, wear and burn rolls, and hands the paid part to a per-chain payout
 * path; Chia instead goes through serverTickChia, which mines by plotted storage bytes. Every
 * payout path ends in credit, which keeps fractional coin per coin and pays whole units to the
 * owner's wallet. Display values live in the last* fields and are sent to clients through the
 * SyncFields table that the getClient* methods read.
 */
package com.example.datacenter.mining;

import com.example.datacenter.DataCenterMod;
import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.client.sound.MachineSounds;
import com.example.datacenter.component.Grade;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.component.Overclock;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.component.PsuSpec;
import com.example.datacenter.component.RamSpec;
import com.example.datacenter.component.Reliability;
import com.example.datacenter.component.StorageSpec;
import com.example.datacenter.endgame.HashCensus;
import com.example.datacenter.incident.Incidents;
import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.machine.MachineProfile;
import com.example.datacenter.machine.SyncFields;
import com.example.datacenter.mining.dashboard.MinerCollector;
import com.example.datacenter.mining.dashboard.MinerSource;
import com.example.datacenter.power.Busway;
import com.example.datacenter.power.MachineEnergy;
import com.example.datacenter.power.SitePower;
import com.example.datacenter.rack.BladeActivityTracker;
import com.example.datacenter.rack.FanBayInventory;
import com.example.datacenter.rack.MachineSoundSource;
import com.example.datacenter.rack.RackThermalSimulation;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.server.ServerAssembly;
import com.example.datacenter.server.ServerItem;
import com.example.datacenter.server.ServerLayout;
import com.example.datacenter.software.OperatingSystem;
import com.example.datacenter.software.SoftwareSwitch;
import com.example.datacenter.staff.ServiceContract;
import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The menu interface opens MiningRigMenu, the sound interface reports from the active bay mask,
 * and the miner-source interface adds one row for the whole rig to a dashboard collector.
 */
public class MiningRigBlockEntity extends MachineBlockEntity implements MenuProvider, MachineSoundSource, MinerSource {

    /**
     * Sets the size of the server inventory and bounds both bay loops in runLoadout and
     * serverTickChia; soundLoad divides the count of active bays by it.
     */
    public static final int BAY_COUNT = 5;
    public static final int SLOT_COUNT = 5;
    private static final double   BTC_SECONDS_PER_BLOCK    = 600.0;
    private static final double   ETH_SECONDS_PER_BLOCK    = 13.5;
    private static final double   SATOSHI_PER_BTC          = 100_000_000.0;
    private static final double   ETH_UNITS_PER_ETH        = 100_000_000.0;
    private static final double   SOMPI_PER_KAS            = 100_000_000.0;
    /**
     * Converts XCH per tick into the mojo units that tickChia credits and shows as the hourly
     * rate.
     */
    private static final double   MOJO_PER_XCH             = 1_000_000_000_000.0;
    private static final double   XMR_SECONDS_PER_BLOCK    = 120.0;
    private static final double   ATOMIC_UNITS_PER_XMR     = 1_000_000_000_000.0;
    private static final double   LTC_SECONDS_PER_BLOCK    = 150.0;
    private static final double   LITOSHI_PER_LTC          = 100_000_000.0;
    private static final double   KOINU_PER_DOGE           = 100_000_000.0;
    private static final double   DOGE_SECONDS_PER_BLOCK   = 60.0;
    /**
     * Decimal gigabytes, so a drive reporting 2.5 GB counts as 2,500,000,000 plotted bytes.
     */
    private static final double   DECIMAL_BYTES_PER_GB     = 1_000_000_000.0;

    private static final float PSU_LOAD_PENALTY_STRENGTH  = 0.06f;

    /**
     * Must be static because its result is passed as an argument to the super constructor, before
     * any instance field exists.
     */
    private static EnergyStorage newBuffer() {
        return MachineEnergy.forRack();
    }

    /**
     * One server item per bay, five bays; see MiningRigInventory for the slot rules.
     */
    private final MiningRigInventory inventory = new MiningRigInventory();

    /**
     * Every change to the fan bay runs onFanBayChanged, which marks the entity dirty and tells the
     * incident system.
     */
    private final FanBayInventory fanBay = new FanBayInventory(this::onFanBayChanged);

    /**
     * Together with targetChain, this picks the chain that activeChain returns; setChain always
     * keeps the two consistent, and loading can leave them mismatched.
     */
    private MiningAlgorithm algorithm = MiningAlgorithm.SHA256;
    /**
     * On the Chia path this holds plotted bytes, not hashes per second, so its unit depends on the
     * algorithm.
     */
    private long currentHashrate = 0;

    /**
     * Fractional coin units not yet paid, indexed by CoinMarket ordinal, so it has one entry per
     * coin. Values carry across ticks and are saved under each coin's dustKey.
     */
    private final double[] accumulated = new double[CoinMarket.values().length];

    /**
     * Display values from the latest payout tick. Each is zeroed whenever no hashrate is paid out
     * or the chain has no data for the date.
     */
    private double lastNetworkHashrate = 0.0;
    private double lastShare = 0.0;
    private boolean lastChainExists = false;
    private long lastRatePerHour = 0;
    /**
     * Counts blocks that tickBitcoin reports as found by this rig; it is saved, and never reset by
     * clearOutput or chain changes.
     */
    private long soloBlocksFound = 0;

    /**
     * Reads the synced int, which the server clamps to Integer.MAX_VALUE, so a count above about
     * 2.1 billion shows as that maximum.
     */
    public int getClientSoloBlocksHere() { return sync.intValue("soloBlocksHere"); }

    public int getClientPayoutMode()  { return sync.intValue("payoutMode"); }

    /**
     * Unlike the per-rig count, this is the count kept by the mining policy for this position, and
     * it reads 0 when the sync table was filled outside a server level.
     */
    public int getClientSoloBlocks()  { return sync.intValue("soloBlocks"); }

    /**
     * Only tickDogecoinMergeMined sets a non-zero value. tickChain zeroes it first, so chains
     * other than Litecoin always show no Doge rate.
     */
    private long lastDogeRatePerHour = 0;

    /**
     * Named values sent to clients; each supplier is evaluated on the server side, and the
     * getClient* methods read the same names back. Long counts are clamped to Integer.MAX_VALUE
     * before the int cast so they cannot wrap negative; for example, 3,000,000,000 becomes
     * 2,147,483,647. The two policy-backed entries report 0 unless the level is a ServerLevel. The
     * software entry falls back to a choice count of 1 while the level is null. Temperatures and
     * percentages use the scaled forms with a factor of 100.
     */
    private final SyncFields sync = SyncFields.builder()
            .integer("energy", () -> energyStorage.getEnergyStored())
            .integer("energyMax", () -> energyStorage.getMaxEnergyStored())
            .integer("software", () -> software.packForSync(
                    level == null ? 1 : SoftwareSwitch.choices(level, worldPosition, software).size()))
            .longValue("hashrate", () -> currentHashrate)
            .longValue("ratePerHour", () -> lastRatePerHour)
            .plain("payoutMode",  () -> (level instanceof ServerLevel sl)
                    ? MiningPolicy.forMachine(sl, worldPosition).modeCode(MiningEra.currentDate(sl)) : 0)
            .integer("soloBlocks", () -> (level instanceof ServerLevel sl)
                    ? (int) Math.min(Integer.MAX_VALUE,
                        MiningPolicy.forMachine(sl, worldPosition).getSoloBlocksFound()) : 0)
            .integer("soloBlocksHere", () -> (int) Math.min(Integer.MAX_VALUE,
                    soloBlocksFound))
            .longValue("dogeRatePerHour", () -> lastDogeRatePerHour)
            .plain("algorithm", () -> algorithm.ordinal())
            .scaled("rigTemp", 100.0, () -> thermal.getTempC())
            .plain("capacityWatts", () -> Math.round(thermal.getLastCapacityWatts()))
            .scaled("roomTemp", 100.0, () -> thermal.getLastRoomTempC())
            .plain("mode", () -> thermal.getLastMode())
            .scaledPlain("dust", 100.0, () -> thermal.getDustPercent())
            .scaledPlain("filter", 100.0, () -> thermal.getFilterPercent())
            .scaled("intakeTemp", 100.0, () -> thermal.getLastIntakeTempC())
            .scaled("exhaustTemp", 100.0, () -> thermal.getLastExhaustTempC())
            .integer("powerDemand", () -> lastPowerDemand)
            .plain("overclock", () -> overclockStep)
            .integer("upkeep", this::upkeepPacked)
            .integer("contractStatus", () -> serviceContract.packStatus(this))
            .integer("contractFee", () -> (int) Math.min(Integer.MAX_VALUE, ServiceContract.feePerServerCents()))
            .build();

    /**
     * Shared by the memory-limit notice and the retired-chain notice: each call takes the current
     * value and returns the next one, which replaces it. It is not saved to NBT.
     */
    private long nextRetiredNotice;

    @Nullable
    private CoinMarket targetChain;

    public MiningRigBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MINING_RIG.get(), pos, state, newBuffer(),
                OperatingSystem.Platform.MINER);
    }

    @Override
    public MachineProfile profile() {
        return MiningRigProfile.INSTANCE;
    }

    @Override
    protected SyncFields sync() {
        return sync;
    }

    @Override
    protected ItemStackHandler fanInventory() {
        return fanBay;
    }

    @Override
    protected boolean savesLastOutput() {
        return false;
    }

    /**
     * The hashrate is always zeroed. Only with cooldown are the network, share, rate and
     * chain-existence readouts cleared too; solo block counts and accumulated coin dust are never
     * touched here.
     */
    @Override
    protected void clearOutput(boolean cooldown) {
        currentHashrate = 0L;
        if (cooldown) {
            lastNetworkHashrate = 0.0;
            lastShare = 0.0;
            lastRatePerHour = 0L;
            lastDogeRatePerHour = 0L;
            lastChainExists = false;
        }
    }

    @Override
    public ItemStackHandler getInventory() {
        return inventory;
    }

    /**
     * The level check matters because the handler can fire while the level is still null, for
     * example during loading.
     */
    private void onFanBayChanged() {
        setChanged();
        if (level != null) {
            Incidents.onFanBayChanged(level, worldPosition);
        }
    }

    public ItemStackHandler getFanBay() {
        return fanBay;
    }

    /**
     * The row is reported as FAILED while the thermal model is in crash cooldown, IDLE when the
     * hashrate is zero or less, and RUNNING otherwise. The whole rig counts as one unit.
     */
    @Override
    public void collectMiners(MinerCollector out) {
        RackThermalSimulation th = getThermal();
        int state = th.isCoolingDown() ? MinerCollector.FAILED : (currentHashrate <= 0L ? MinerCollector.IDLE : MinerCollector.RUNNING);
        out.add(getBlockState().getBlock().getDescriptionId(), algorithm, activeChain(), 1,
                state, currentHashrate, getLastPowerDemand(), th.getTempC(), th.getPerformanceThrottle());
    }

    public MiningAlgorithm getAlgorithm() {
        return algorithm;
    }

    /**
     * Gives a nominal hashrate for any algorithm: the sum of raw per-part rates, ignoring power,
     * overclock, heat, RAM and software factors. GPUs that fail the DAG memory check for the
     * chosen chain are skipped. That chain is the active chain when the algorithm matches the
     * rig's, and the algorithm's default chain otherwise. Without a level, the date falls back to
     * MiningEra.START_DATE. It caps GPUs at twenty per board rather than using the powered-slot
     * count that runLoadout uses.
     */
    public long hashrateFor(MiningAlgorithm algorithm) {
        long total = 0L;
        CoinMarket memoryChain = algorithm == this.algorithm ? activeChain() : ChainSpec.defaultChain(algorithm);
        LocalDate date = level != null ? MiningEra.currentDate(level) : MiningEra.START_DATE;
        for (int bay = 0; bay < inventory.getSlots(); bay++) {
            ItemStack serverStack = inventory.getStackInSlot(bay);
            if (serverStack.isEmpty()) continue;

            ItemContainerContents contents = serverStack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);

            // Slot 0 of a server's contents must hold a mainboard; a server without one adds
            // nothing.
            if (!(PartPacks.spec(component(contents, 0)) instanceof MainboardSpec board)) continue;

            for (int c = 0; c < Math.min(2, board.getCpuSlots()); c++) {
                total += rate(component(contents, ServerLayout.cpuSlot(c)), algorithm);
            }

            for (int g = 0; g < Math.min(20, board.getGpuSlots()); g++) {
                ItemStack gpuStack = component(contents, ServerLayout.gpuSlot(g));

                if (memoryChain != null && DagMemoryLimit.check(gpuStack, memoryChain, date) != null) {
                    continue;
                }
                total += rate(gpuStack, algorithm);
            }
        }
        return total;
    }

    /**
     * Counts GPUs that could mine the chain's algorithm (rate above zero) but fail its DAG memory
     * check on the given date. Cards with no rate for that algorithm are not counted as outgrown.
     */
    public static int outgrownCards(Iterable<ItemStack> bays, CoinMarket chain, LocalDate date) {
        int n = 0;
        for (ItemStack serverStack : bays) {
            if (serverStack.isEmpty()) continue;
            ItemContainerContents contents = serverStack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);

            if (!(PartPacks.spec(component(contents, 0)) instanceof MainboardSpec board)) continue;

            for (int g = 0; g < Math.min(20, board.getGpuSlots()); g++) {
                ItemStack gpuStack = component(contents, ServerLayout.gpuSlot(g));

                if (rate(gpuStack, ChainSpec.of(chain).algorithm()) <= 0) continue;

                if (DagMemoryLimit.check(gpuStack, chain, date) != null) n++;
            }
        }
        return n;
    }

    /**
     * Stacks that are not processors give 0. Any algorithm without a case here, such as CHIA, also
     * gives 0, which differs from the private hashrateFor below, whose default is the SHA-256
     * rate.
     */
    private static long rate(ItemStack stack, MiningAlgorithm algorithm) {

        if (PartPacks.spec(stack) instanceof ProcessorSpec p) {
            return switch (algorithm) {
                case SHA256     -> p.getHashesPerSecond();

                case ETHASH     -> p.getEthashHashesPerSecond();
                case KHEAVYHASH -> p.getKHeavyHashHashesPerSecond();
                case RANDOMX    -> p.getRandomXHashesPerSecond();
                case SCRYPT     -> p.getScryptHashesPerSecond();
                case EQUIHASH   -> p.getEquihashSolutionsPerSecond();
                case KAWPOW     -> p.getKawPowHashesPerSecond();
                case AUTOLYKOS  -> p.getAutolykosHashesPerSecond();
                default         -> 0L;
            };
        }
        return 0L;
    }

    /**
     * Picking an algorithm always selects that algorithm's default chain.
     */
    public void setAlgorithm(MiningAlgorithm algorithm) {
        setChain(ChainSpec.defaultChain(algorithm));
    }

    /**
     * Does nothing when both algorithm and chain are unchanged. Otherwise it clears the hashrate
     * and the readouts so the previous chain's numbers are not shown. Accumulated dust for every
     * coin is kept. On the server it sends a block update with flags 3.
     */
    public void setChain(CoinMarket chain) {
        MiningAlgorithm wanted = ChainSpec.of(chain).algorithm();
        if (algorithm != wanted || targetChain != chain) {
            algorithm = wanted;
            targetChain = chain;
            currentHashrate = 0;
            lastNetworkHashrate = 0.0;
            lastShare = 0.0;
            lastRatePerHour = 0;
            lastDogeRatePerHour = 0;
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }
    }

    /**
     * For example, a loaded save whose chain belongs to a different algorithm than the saved
     * algorithm falls back to the default chain until setChain is called again.
     */
    public CoinMarket activeChain() {
        if (targetChain != null && ChainSpec.of(targetChain).algorithm() == algorithm) {
            return targetChain;
        }
        return ChainSpec.defaultChain(algorithm);
    }

    /**
     * Computed from the local algorithm and targetChain fields, not from the sync table.
     */
    public CoinMarket getClientChain() {
        return activeChain();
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

    public int getClientPowerDemand() {
        return sync.intValue("powerDemand");
    }

    public int getClientEnergyMax() {
        return sync.intValue("energyMax");
    }

    public long getClientHashrate() {
        return sync.longValue("hashrate");
    }

    public long getClientDogeRatePerHour() {
        return sync.longValue("dogeRatePerHour");
    }

    public long getClientRatePerHour() {
        return sync.longValue("ratePerHour");
    }

    /**
     * Indexes values() by the synced ordinal, so both sides must share the same enum order.
     */
    public MiningAlgorithm getClientAlgorithm() {
        return MiningAlgorithm.values()[sync.intValue("algorithm")];
    }

    // Environment readouts.
    public float getClientRigTempC() { return sync.floatValue("rigTemp"); }

    public int   getClientCapacityWatts() { return sync.intValue("capacityWatts"); }
    public float getClientRoomTempC() { return sync.floatValue("roomTemp"); }
    public int   getClientMode() { return sync.intValue("mode"); }
    public float getClientDustPercent() { return sync.floatValue("dust"); }
    public float getClientIntakeTempC() { return sync.floatValue("intakeTemp"); }
    public float getClientExhaustTempC() { return sync.floatValue("exhaustTemp"); }
    public float getClientFilterPercent() { return sync.floatValue("filter"); }

    /**
     * On the client, only the machine sound is ticked. On the server, the busway draw runs before
     * serverTick so the buffer is filled before the loadout spends it. Demo rigs skip the service
     * contract.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, MiningRigBlockEntity be) {
        if (level.isClientSide) { MachineSounds.tick(be); return; }

        Busway.draw(be);
        be.serverTick();
        if (!be.demo && level instanceof ServerLevel contractLevel) be.serviceContract.tick(contractLevel, be);
    }

    /**
     * The rig is marked dirty only when the thermal model accepted the action.
     */
    public boolean blowDust() {
        if (!thermal.blowDust()) return false;
        setChanged();
        return true;
    }

    public boolean installFilter() {
        if (!thermal.installFilter()) return false;
        setChanged();
        return true;
    }

    @Override
    public boolean soundRunning() {
        // Demo rigs never play the running sound, even with active bays.
        return !demo && getActiveBayMask() != 0;
    }

    @Override
    public boolean soundFaulted() {
        return isFaulted();
    }

    @Override
    public float soundAirflowCfm() {
        return totalFanCfm();
    }

    @Override
    public float soundLoad() {
        // The fraction of bays that received power; for example, mask 0b10110 has three bits set,
        // giving 3 / 5 = 0.6.
        return Integer.bitCount(getActiveBayMask()) / (float) BAY_COUNT;
    }

    @Override
    public MachineSoundSource.Kind soundKind() {
        return MachineSoundSource.Kind.RACK;
    }

    /**
     * Runs once per server tick through this hook. For each bay it works out PSU capacity and
     * demand, takes energy through a load-weighted PSU efficiency, and adds CPU and GPU hashrate
     * scaled by the delivered fraction. It then updates thermal state, rolls incidents, burn-outs,
     * wear, failures and crashes on the powered parts, reports the hashrate, and pays out the
     * software's share of it.
     */
    @Override
    protected void runLoadout(MachineBlockEntity.TickContext context) {
        boolean dbg = context.debug();
        Direction facing = context.facing();

        // Chia mines by storage rather than compute, so it takes its own path and none of the
        // power, burn or wear logic below runs for it.
        if (algorithm == MiningAlgorithm.CHIA) {
            serverTickChia(dbg, facing);
            return;
        }

        long hashrateThisTick = 0L;
        LocalDate softwareDate = context.date();

        // A DAG chain's memory is what decides whether a card mines at all, so it is resolved once
        // here rather than per card.
        CoinMarket memoryChain = (algorithm == MiningAlgorithm.ETHASH || algorithm == MiningAlgorithm.KAWPOW)
                ? activeChain() : null;
        // Resolved only for the two DAG algorithms; for the others, memoryChain stays null and the
        // GPU memory check below is skipped.
        LocalDate memoryDate = memoryChain != null ? MiningEra.currentDate(level) : null;
        int outgrownCards = 0;
        double softwarePower = context.softwarePower();
        double softwareOutput = context.softwareOutput();
        // These thermal and software factors are read once before the bay loop, so every bay in
        // this tick uses the same values.
        float heatThrottle = thermal.getPerformanceThrottle();
        // The RAM crash reduction and the CPU/GPU stability bonus take the best value across all
        // bays, not per bay, and both feed the single crash roll.
        float ramReduction = 0.0f;
        float cpuStabilityBonus = 0.0f;

        float fanCfm = totalFanCfm();
        // Index of the bay whose first PSU is tripped; no bay's index matches any other value.
        int trippedBay = Incidents.trippedBay(level, worldPosition);
        float ocFraction = Overclock.fraction(overclockStep);

        // Track which components were powered this tick, for the burn, wear and failure rolls.
        List<int[]> activeComponents = new ArrayList<>();
        float generatedWatts = 0.0f;
        int totalPowerDemand = 0;

        // Bit n is set when bay n received power this tick; for example, bays 0 and 3 give
        // 0b01001.
        int activeMask = 0;
        for (int bay = 0; bay < BAY_COUNT; bay++) {
            ItemStack serverStack = inventory.getStackInSlot(bay);
            if (serverStack.isEmpty()) continue;

            ItemContainerContents contents = serverStack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);

            if (!(PartPacks.spec(component(contents, 0)) instanceof MainboardSpec mainboard)) continue;

            // The board caps how many of each part it accepts, so an over-installed part stays dead.
            int activePsu = Math.min(4, mainboard.getPsuSlots());
            int activeCpu = Math.min(2, mainboard.getCpuSlots());
            // GPUs are limited by the assembly's powered-slot count rather than a fixed cap like
            // the other parts.
            int activeGpu = ServerAssembly.poweredGpuSlots(contents, mainboard);
            int activeRam = Math.min(24, mainboard.getRamSlots());

            // Read PSUs
            List<PsuSpec> psus = new ArrayList<>();
            int psuCapacity = 0;
            // Only the first PSU that is actually present in a tripped bay is skipped. For
            // example, with two PSUs of 800 the capacity drops to 800, and with a single PSU it
            // drops to 0, so the bay is skipped below.
            boolean psuStillTripped = bay == trippedBay;
            for (int p = 0; p < activePsu; p++) {
                if (!(PartPacks.spec(component(contents, ServerLayout.psuSlot(p))) instanceof PsuSpec psu)) continue;
                // The first PSU of a tripped bay passes nothing.
                if (psuStillTripped) { psuStillTripped = false; continue; }
                psus.add(psu);
                psuCapacity += psu.getMaxPowerThroughput();
            }

            // Read RAM
            float ramHashrateMultiplier = 1.0f;
            for (int r = 0; r < activeRam; r++) {

                ItemStack ramStack = component(contents, ServerLayout.ramSlot(r));
                if (!(PartPacks.spec(ramStack) instanceof RamSpec ram)) continue;

                ramReduction = Math.max(ramReduction, ram.getCrashChanceReduction());
                ramHashrateMultiplier = Math.max(ramHashrateMultiplier, ram.getComputeMultiplier());
            }

            // Sum the power demand of the CPUs and GPUs.
            boolean hasCpu = false;
            int powerDemand = 0;
            for (int c = 0; c < activeCpu; c++) {
                ItemStack cpuStack = component(contents, ServerLayout.cpuSlot(c));
                if (!(PartPacks.spec(cpuStack) instanceof ProcessorSpec cpu)) continue;

                hasCpu = true;
                float overclock = Overclock.powerMultiplier(ocFraction);
                // Demand is rounded per part after applying overclock and software power, so the
                // bay total can differ slightly from rounding the sum.
                powerDemand += Math.round(Grade.powerDraw(cpuStack, cpu) * overclock * softwarePower);
                cpuStabilityBonus = Math.max(cpuStabilityBonus, cpu.getStabilityBonus());
            }
            for (int g = 0; g < activeGpu; g++) {
                ItemStack gpuStack = component(contents, ServerLayout.gpuSlot(g));
                if (!(PartPacks.spec(gpuStack) instanceof ProcessorSpec gpu)) continue;

                cpuStabilityBonus = Math.max(cpuStabilityBonus, gpu.getStabilityBonus());
                float overclock = Overclock.powerMultiplier(ocFraction);
                powerDemand += Math.round(Grade.powerDraw(gpuStack, gpu) * overclock * softwarePower);
            }
            // Added before the supply checks, so an unpowered bay still counts toward the reported
            // power demand.
            totalPowerDemand += powerDemand;

            // A bay needs capacity, a board supply among its working PSUs, and at least one CPU,
            // or it draws and mines nothing.
            if (psuCapacity <= 0 || !ServerAssembly.hasBoardSupply(psus) || !hasCpu) continue;

            int powerAvailable = Math.min(psuCapacity, powerDemand);

            // PSU efficiency weighted by throughput, then pulled down by a quadratic penalty the
            // further the load is from 50%.
            float weightedEfficiency = 0.0f;
            for (PsuSpec psu : psus)
                weightedEfficiency += psu.getEfficiency() * psu.getMaxPowerThroughput();
            // Worked example: PSUs of 1000 at 0.9 and 500 at 0.8 give (900 + 400) / 1500 ≈ 0.867.
            // At an available load of 1200 of 1500 the load is 0.8, 0.3 off center, so the factor
            // is 1 − 0.24 × 0.09 ≈ 0.978, and efficiency becomes about 0.848.
            weightedEfficiency = psuCapacity > 0 ? weightedEfficiency / psuCapacity : 1.0f;
            float psuLoad = psuCapacity > 0 ? (float) powerAvailable / psuCapacity : 0.0f;
            float psuLoadOffCenter = psuLoad - 0.5f;
            weightedEfficiency *= (1.0f - 0.24f * psuLoadOffCenter * psuLoadOffCenter);

            // Pull only what the components can consume, capped by the PSU capacity.
            int neededInput = weightedEfficiency > 0 ? Math.round(powerAvailable / weightedEfficiency) : powerAvailable;
            // A real (non-simulated) extraction, so a low buffer can hand over less than asked;
            // noteDraw gets both figures, and the site report gets what was actually taken.
            int extracted = energyStorage.extractEnergy(neededInput, false);
            noteDraw(neededInput, extracted);
            SitePower.reportDrawn(level, extracted);

            // Output after losses; in the example, a full 1415 extraction delivers about 1200.
            int powerDelivered = Math.round(extracted * weightedEfficiency);

            if (dbg) {
                DataCenterMod.LOGGER.info("[MiningRig {} bay {}] psuCapacity={} powerDemand={} powerAvailable={} powerDelivered={} energyStored={}/{}",
                        getBlockPos(), bay, psuCapacity, powerDemand, powerAvailable, powerDelivered,
                        energyStorage.getEnergyStored(), energyStorage.getMaxEnergyStored());
            }

            if (powerDelivered <= 0) continue;

            // A bay counts as active only when some power was delivered to it.
            activeMask |= 1 << bay;

            // The delivered fraction of the demand scales the hashrate.
            float powerRatio = powerDemand <= 0 ? 0.0f : (float) powerDelivered / (float) powerDemand;

            // Register PSU components
            for (int p = 0; p < activePsu; p++) {
                // Every PSU present within the board's cap is registered for reliability rolls,
                // including a tripped one that passed no power.
                if (PartPacks.spec(component(contents, ServerLayout.psuSlot(p))) instanceof PsuSpec)
                    activeComponents.add(new int[]{bay, ServerLayout.psuSlot(p)});
            }

            // The input drawn from the buffer, not the delivered output, is what the thermal model
            // receives as heat.
            generatedWatts += (float) extracted;
            // Emit hashrate — CPU compute
            for (int c = 0; c < activeCpu; c++) {
                ItemStack cpuStack = component(contents, ServerLayout.cpuSlot(c));
                if (!(PartPacks.spec(cpuStack) instanceof ProcessorSpec cpu)) continue;

                float overclock = Overclock.outputMultiplier(ocFraction);
                // The factors multiply and the result is truncated to a whole number per part, so
                // fractions of a hash are lost per processor.
                hashrateThisTick += (long) (hashrateFor(cpu, algorithm) * overclock * powerRatio * heatThrottle * ramHashrateMultiplier * cpu.getMemoryBandwidthMultiplier() * softwareOutput);
                activeComponents.add(new int[]{bay, ServerLayout.cpuSlot(c)});
            }
            // GPU compute
            for (int g = 0; g < activeGpu; g++) {
                ItemStack gpuStack = component(contents, ServerLayout.gpuSlot(g));
                if (!(PartPacks.spec(gpuStack) instanceof ProcessorSpec gpu)) continue;

                // A card whose memory the DAG has outgrown still counts as powered for wear and
                // failure rolls but adds no hashrate.
                if (memoryChain != null && hashrateFor(gpu, algorithm) > 0
                        && DagMemoryLimit.check(gpuStack, memoryChain, memoryDate) != null) {
                    outgrownCards++;
                    activeComponents.add(new int[]{bay, ServerLayout.gpuSlot(g)});
                    continue;
                }
                float overclock = Overclock.outputMultiplier(ocFraction);
                hashrateThisTick += (long) (hashrateFor(gpu, algorithm) * overclock * powerRatio * heatThrottle * ramHashrateMultiplier * gpu.getMemoryBandwidthMultiplier() * softwareOutput);
                activeComponents.add(new int[]{bay, ServerLayout.gpuSlot(g)});
            }
        }

        lastPowerDemand = totalPowerDemand;

        // Only raised when at least one card was outgrown; the returned value becomes the next
        // notice time.
        if (outgrownCards > 0 && level instanceof ServerLevel noticeLevel) {
            nextRetiredNotice = MemoryLimitNotice.maybeCards(noticeLevel, worldPosition, memoryChain,
                outgrownCards, DagMemoryLimit.dagBytesOn(memoryChain, memoryDate), nextRetiredNotice);
        }

        // Publish which bays are active this tick.
        activity.publish(this, activeMask, Incidents.anyFault(level, worldPosition));

        // Runs after the loop so the thermal model sees the heat of every bay at once, along with
        // the fan airflow read before the loop.
        thermal.update(level, worldPosition, facing, generatedWatts, fanCfm);

        // Faults only roll while some bay is powered.
        if (activeMask != 0 && level instanceof ServerLevel incidentLevel) {
            // Turns the active mask back into bay indices for the incident roll.
            List<Integer> poweredBays = new ArrayList<>();
            for (int bay = 0; bay < BAY_COUNT; bay++) {
                if ((activeMask & (1 << bay)) != 0) poweredBays.add(bay);
            }
            Incidents.rollMachine(incidentLevel, worldPosition, thermal.getTempC(), true,
                thermal.hasLiquidCooling(), poweredBays, incidentLevel.getRandom(),
                software.crashRate(softwareDate));
        }

        boolean dirty = false;

        // Overclocked processors have a chance each tick to burn out.
        if (ocFraction > 0f) for (int[] t : activeComponents) {
            // Only processors can burn out; PSUs in the powered list are skipped.
            ItemStack part = peekComponent(t[0], t[1]);
            if (!(PartPacks.spec(part) instanceof ProcessorSpec)) continue;
            if (random.nextDouble() < Overclock.burnChancePerTick(ocFraction, Overclock.level(level, part), thermal.getTempC())) {
                burnComponent(t[0], t[1]);
                dirty = true;
            }
        }

        // The upkeep factor depends on game time, temperature, and whether the climate mode is
        // anything other than heat-off.
        double upkeepFactor = upkeep.factor(level.getGameTime(), thermal.getTempC(),
                thermal.getLastMode() != RackThermalSimulation.MODE_HEAT_OFF);
        for (int[] t : activeComponents) {
            ItemStack part = peekComponent(t[0], t[1]);
            // Each powered part gets its own reliability roll: WEAR adds one point of wear and
            // FAIL fails the part.
            switch (Reliability.roll(part, thermal.getTempC(), random, upkeepFactor)) {
                case WEAR -> { mutateComponent(t[0], t[1], 1); dirty = true; }
                case FAIL -> { failComponent(t[0], t[1]); dirty = true; }
                default -> { /* no change */ }
            }
        }

        // Inside the thermal wear zone, each powered part also gets an extra one-point wear
        // chance.
        if (thermal.isWearZone() && !activeComponents.isEmpty()) {
            float wearChance = thermal.wearChance();
            for (int[] t : activeComponents) {
                if (random.nextFloat() < wearChance) {
                    mutateComponent(t[0], t[1], 1); dirty = true;
                }
            }
        }

        // At most one crash per tick: a random powered part takes 40 points of wear and the rig
        // enters crash cooldown, which marks it FAILED on the dashboard.
        if (thermal.isCrashZone() && !activeComponents.isEmpty()) {
            float crashChance = thermal.crashChance(ramReduction, cpuStabilityBonus);
            if (random.nextFloat() < crashChance) {
                int[] victim = activeComponents.get(random.nextInt(activeComponents.size()));
                mutateComponent(victim[0], victim[1], 40);
                thermal.startCrashCooldown();
                dirty = true;
            }
        }

        // The census gets the full hashrate; only the payout below is reduced by the software
        // fraction.
        currentHashrate = hashrateThisTick;

        // Report this tick's hashrate to the per-algorithm census.
        HashCensus.report(level, worldPosition, algorithm, hashrateThisTick);

        // Pay out the mined share of the active chain.
        if (hashrateThisTick > 0 && level instanceof ServerLevel serverLevel) {
            LocalDate date = MiningEra.currentDate(level);

            // For example, a tick of 1,000,000 with a payout fraction of 0.98 pays on 980,000.
            long paidHashrate = (long) (hashrateThisTick * software.payoutFraction());
            // SHA-256 pays through the Bitcoin path only when the active chain is BTC. Scrypt
            // always pays Litecoin, with Doge merge-mined, whatever the active chain is. Every
            // other algorithm pays its active chain.
            switch (algorithm) {
                case SHA256 -> {
                    if (activeChain() == CoinMarket.BTC) {
                        tickBitcoin(serverLevel, date, paidHashrate);
                    } else {
                        tickChain(serverLevel, activeChain(), MiningAlgorithm.SHA256, date, paidHashrate);
                    }
                }
                case SCRYPT -> tickLitecoin(serverLevel, date, paidHashrate);
                default -> tickChain(serverLevel, activeChain(), algorithm, date, paidHashrate);
            }
        } else {
            lastNetworkHashrate = 0.0;
            lastShare = 0.0;
            lastRatePerHour = 0;
            lastDogeRatePerHour = 0;
            lastChainExists = false;
        }

        if (dbg) {
            DataCenterMod.LOGGER.info("[MiningRig {}] algo={} hashrate={} networkHashrate={} share={} rigTempC={}",
                    getBlockPos(), algorithm, currentHashrate, lastNetworkHashrate, lastShare, thermal.getTempC());
        }

        // Marked dirty every tick because wear, dust and readouts can change on any tick.
        setChanged();
    }

    /**
     * Unlike rate, unmatched algorithms fall back to the SHA-256 hashes-per-second figure.
     */
    private static long hashrateFor(ProcessorSpec item, MiningAlgorithm algorithm) {
        return switch (algorithm) {
            case ETHASH     -> item.getEthashHashesPerSecond();

            case KHEAVYHASH -> item.getKHeavyHashHashesPerSecond();
            case RANDOMX    -> item.getRandomXHashesPerSecond();
            case SCRYPT     -> item.getScryptHashesPerSecond();
            case EQUIHASH   -> item.getEquihashSolutionsPerSecond();
            case KAWPOW     -> item.getKawPowHashesPerSecond();
            case AUTOLYKOS  -> item.getAutolykosHashesPerSecond();
            default         -> item.getHashesPerSecond();
        };
    }

    /**
     * Chia draws no energy: the demand is zero, the thermal model gets zero watts, and no
     * incident, burn or wear rolls run. A bay is active when it holds any storage part, and the
     * hashrate field carries total plotted bytes.
     */
    private void serverTickChia(boolean dbg, Direction facing) {
        long plottedBytes = 0;
        int activeMask = 0;
        lastPowerDemand = 0;

        for (int bay = 0; bay < BAY_COUNT; bay++) {
            ItemStack serverStack = inventory.getStackInSlot(bay);
            if (serverStack.isEmpty()) continue;

            ItemContainerContents contents = serverStack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);

            if (!(PartPacks.spec(component(contents, 0)) instanceof MainboardSpec mainboard)) continue;

            // At most twelve storage slots per board count, however many the board lists.
            int activeStorage = Math.min(12, mainboard.getStorageSlots());
            for (int s = 0; s < activeStorage; s++) {

                ItemStack storageStack = component(contents, ServerLayout.storageSlot(s));
                if (PartPacks.spec(storageStack) instanceof StorageSpec storage) {
                    // Rounded per drive, so drives with fractional byte counts are each rounded
                    // before summing.
                    plottedBytes += Math.round(storage.getCapacityGb() * DECIMAL_BYTES_PER_GB);
                    activeMask |= 1 << bay;
                }
            }
        }

        activity.publish(this, activeMask, Incidents.anyFault(level, worldPosition));
        thermal.update(level, worldPosition, facing, 0.0f, totalFanCfm());

        currentHashrate = plottedBytes;

        if (plottedBytes > 0 && level instanceof ServerLevel serverLevel) {
            LocalDate date = MiningEra.currentDate(level);
            tickChia(serverLevel, date, plottedBytes);
        } else {
            lastNetworkHashrate = 0.0;
            lastShare = 0.0;
            lastRatePerHour = 0;
            lastChainExists = false;
        }

        if (dbg) {
            DataCenterMod.LOGGER.info("[MiningRig {}] algo=CHIA plottedBytes={} networkBytes={} share={}",
                    getBlockPos(), currentHashrate, lastNetworkHashrate, lastShare);
        }

        setChanged();
    }

    /**
     * Worked example: with a share of 0.001, a reward of 0.02 XCH per second and 20 seconds per
     * tick, one tick earns 0.00002 XCH, which is 20,000,000 mojo. At 20 / 3600 hours per tick,
     * that shows as 3,600,000,000 mojo per hour.
     */
    private void tickChia(ServerLevel serverLevel, LocalDate date, long plottedBytes) {
        OptionalDouble networkSpace = ChiaNetworkSpace.netspaceOn(date);
        lastChainExists = networkSpace.isPresent();

        // If there is no netspace for the date, the chain is treated as not existing yet, and
        // nothing is reported or credited.
        if (networkSpace.isEmpty()) {
            lastNetworkHashrate = 0.0;
            lastShare = 0.0;
            lastRatePerHour = 0;
            return;
        }

        // The plotted bytes go to HashrateCensus here, while runLoadout's compute path reports to
        // HashCensus instead.
        HashrateCensus.report(MiningAlgorithm.CHIA, plottedBytes);
        double network = NetworkShare.effectiveNetwork(CoinMarket.XCH, MiningAlgorithm.CHIA, networkSpace.getAsDouble());
        double share = NetworkShare.share(CoinMarket.XCH, MiningAlgorithm.CHIA, networkSpace.getAsDouble(), plottedBytes);
        lastNetworkHashrate = network;
        lastShare = share;

        double xchPerTick = share * ChiaBlockReward.rewardPerSecondOn(date) * MiningEra.fictionalSecondsPerTick();
        lastRatePerHour = Math.round(xchPerTick * MOJO_PER_XCH / MiningEra.fictionalHoursPerTick());

        credit(serverLevel, CoinMarket.XCH, MiningIncome.scale(xchPerTick * MOJO_PER_XCH));
    }

    /**
     * Network, share, rate, block finding and satoshi earned all come from BitcoinPayout. The
     * block name and position go along with them, and a found block is counted here and saved.
     */
    private void tickBitcoin(ServerLevel serverLevel, LocalDate date, long hashrateThisTick) {
        BitcoinPayout.Tick t = BitcoinPayout.tick(serverLevel, date, hashrateThisTick,
                getBlockState().getBlock().getName(), worldPosition);
        lastChainExists = t.chainExists();

        if (!t.chainExists()) {
            lastNetworkHashrate = 0.0;
            lastShare = 0.0;
            lastRatePerHour = 0;
            return;
        }

        lastNetworkHashrate = t.network();
        lastShare = t.share();
        lastRatePerHour = t.ratePerHour();
        if (t.blockFound()) { soloBlocksFound++; setChanged(); }
        credit(serverLevel, CoinMarket.BTC, MiningIncome.scale(t.satoshiEarned()));
    }

    /**
     * Clears the Doge rate first so that only the Litecoin path, which calls this before its
     * merge-mined step, can show one. The retired-chain notice is only checked while the chain
     * exists.
     */
    private void tickChain(ServerLevel serverLevel, CoinMarket coin, MiningAlgorithm algorithm, LocalDate date, long hashrateThisTick) {
        ChainPayout.Tick tick = ChainPayout.tick(coin, algorithm, date, hashrateThisTick);
        lastChainExists = tick.chainExists();
        lastDogeRatePerHour = 0;

        if (!tick.chainExists()) {
            lastNetworkHashrate = 0.0;
            lastShare = 0.0;
            lastRatePerHour = 0;
            return;
        }

        lastNetworkHashrate = tick.network();
        lastShare = tick.share();
        lastRatePerHour = tick.ratePerHour();
        nextRetiredNotice = RetiredChainNotice.maybe(serverLevel, worldPosition, coin, date, nextRetiredNotice);
        credit(serverLevel, coin, tick.unitsEarned());
    }

    // Fractional units are kept per coin and paid out once they add up to whole units.
    private void credit(ServerLevel serverLevel, CoinMarket coin, double units) {
        int slot = coin.ordinal();
        accumulated[slot] += units;
        long whole = (long) Math.floor(accumulated[slot]);
        if (whole > 0) {
            accumulated[slot] -= whole;
            payout(serverLevel).mined(coin, whole);
        }
    }

    /**
     * Doge is merge-mined only when the Litecoin chain existed this tick, as set by tickChain just
     * before.
     */
    private void tickLitecoin(ServerLevel serverLevel, LocalDate date, long hashrateThisTick) {
        tickChain(serverLevel, CoinMarket.LTC, MiningAlgorithm.SCRYPT, date, hashrateThisTick);
        if (lastChainExists) {
            tickDogecoinMergeMined(serverLevel, date, hashrateThisTick);
        }
    }

    /**
     * Before merge mining starts, or when the date has no Doge network data, the Doge rate is
     * zeroed. The network figure only gates the payout, which comes from ChainPayout.mergeMined.
     */
    private void tickDogecoinMergeMined(ServerLevel serverLevel, LocalDate date, long hashrateThisTick) {
        if (date.isBefore(DogecoinBlockReward.MERGE_MINING_WITH_LITECOIN_START)) {
            lastDogeRatePerHour = 0;
            return;
        }

        OptionalDouble networkHashrate = DogecoinNetworkHashrate.hashrateOn(date);
        if (networkHashrate.isEmpty()) {
            lastDogeRatePerHour = 0;
            return;
        }

        ChainPayout.Tick tick = ChainPayout.mergeMined(CoinMarket.DOGE, MiningAlgorithm.SCRYPT, date, hashrateThisTick);
        lastDogeRatePerHour = tick.ratePerHour();
        credit(serverLevel, CoinMarket.DOGE, tick.unitsEarned());
    }

    public Component getClientOwnerName() {
        return owner.displayName();
    }

    /**
     * Coins mined with no owner wallet go to Wallet.UNOWNED.
     */
    private Wallet payout(ServerLevel level) {
        Wallet wallet = owner.wallet(level);
        return wallet != null ? wallet : Wallet.UNOWNED;
    }

    private class MiningRigInventory extends ItemStackHandler {
        MiningRigInventory() {
            super(BAY_COUNT);
        }

        /**
         * A bay holds a single server.
         */
        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {

            return stack.getItem() instanceof ServerItem;
        }

        /**
         * Incidents learn which bay changed, but only once a level exists. The activity tracker is
         * synced on every change regardless.
         */
        @Override
        protected void onContentsChanged(int slot) {
            if (level != null) {
                Incidents.onBayChanged(level, worldPosition, slot);
            }
            // Keep the bay activity model in step with every bay change.
            BladeActivityTracker.sync(MiningRigBlockEntity.this);
        }
    }

    @Override
    protected void saveBays(CompoundTag tag, HolderLookup.Provider registries) {
        // The server bays and fan bay are stored under separate keys, and loadBays reads the same
        // keys.
        tag.put("inventory", inventory.serializeNBT(registries));
        tag.put("fanBay", fanBay.serializeNBT(registries));
    }

    @Override
    protected void loadBays(CompoundTag tag, HolderLookup.Provider registries) {
        inventory.deserializeNBT(registries, tag.getCompound("inventory"));
        // A tag without a fanBay entry leaves the fan bay's current contents in place.
        if (tag.contains("fanBay")) fanBay.deserializeNBT(registries, tag.getCompound("fanBay"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Dust is written for every coin, and the chain only when one is set, so a rig using the
        // default chain saves no chain key.
        super.saveAdditional(tag, registries);
        tag.putLong("soloBlocksFound", soloBlocksFound);

        for (CoinMarket coin : CoinMarket.values()) {
            tag.putDouble(coin.dustKey, accumulated[coin.ordinal()]);
        }
        tag.putString("algorithm", algorithm.name());
        if (targetChain != null) tag.putString("chain", targetChain.name());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        soloBlocksFound = tag.getLong("soloBlocksFound");
        // Cleared first so that a tag without a chain key, or with an unknown name, leaves the
        // default chain in use.
        targetChain = null;
        if (tag.contains("chain")) {
            try { targetChain = CoinMarket.valueOf(tag.getString("chain")); }
            catch (IllegalArgumentException unknownChain) { targetChain = null; }
        }

        for (CoinMarket coin : CoinMarket.values()) {
            accumulated[coin.ordinal()] = tag.getDouble(coin.dustKey);
        }
        // A missing key keeps the current algorithm, while an unknown name falls back to SHA256.
        // activeChain then reconciles any mismatch with the loaded chain.
        if (tag.contains("algorithm")) {
            try { algorithm = MiningAlgorithm.valueOf(tag.getString("algorithm")); }
            catch (IllegalArgumentException e) { algorithm = MiningAlgorithm.SHA256; }
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.datacenter.mining_rig");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new MiningRigMenu(containerId, playerInventory, this);
    }
}
