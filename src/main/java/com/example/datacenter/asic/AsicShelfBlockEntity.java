/*
 * Holds the miners mounted on a shelf and runs them on every server tick. Any inventory change
 * calls recomputeLoad, which totals units, rated watts and airflow and resizes the energy buffer
 * to match. serverTick then draws up to the rated watts, feeds the shared thermal simulation, may
 * start a crash cooldown, rolls incidents, sums hashrate per algorithm, and reports and pays it
 * into the owner's wallet. The static tick wrapper also pushes energy down and to chosen
 * neighbours, and sends a block update when the running state flips. Dashboards read the shelf
 * through collectMiners and the SyncFields, and the full save tag doubles as the client update
 * tag.
 */
package com.example.datacenter.asic;

import com.example.datacenter.certification.ThermalMachine;
import com.example.datacenter.endgame.HashCensus;
import com.example.datacenter.incident.Incidents;
import com.example.datacenter.mining.ChainSpec;
import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.dashboard.MinerCollector;
import com.example.datacenter.rack.RackThermalSimulation;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.wallet.MachineOwner;
import com.example.datacenter.wallet.OwnedMachine;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Block entity of an ASIC shelf: holds the mounted miners, draws power for
 * them, runs one thermal simulation for the whole shelf and pays their
 * hashrate out to the owner's wallet.
 */
public class AsicShelfBlockEntity extends BlockEntity implements ThermalMachine, OwnedMachine, net.minecraft.world.MenuProvider, com.example.datacenter.mining.dashboard.MinerSource {

    /**
     * Also the inventory size; accepts sizes a 12-bay shelf as a 2-bay one.
     */
    private final int bays;
    private final ItemStackHandler inventory;

    /**
     * Energy buffer sized to what is mounted: four ticks of rated draw as
     * capacity, one tick as throughput, never below 1000.
     */
    private static final class AdjustableEnergyStorage extends net.neoforged.neoforge.energy.EnergyStorage {
        AdjustableEnergyStorage() {
            // Capacity and both rates stay at 1000 until the first recomputeLoad.
            super(1000, 1000, 1000);
        }

        void resize(int rated) {
            // For example, rated 600 gives capacity 2400 and rates of 1000; rated 3000 gives 12000
            // and 3000.
            this.capacity = Math.max(1000, rated * 4);
            this.maxReceive = Math.max(1000, rated);
            this.maxExtract = Math.max(1000, rated);
            // When the buffer shrinks, stored energy is cut down so it never exceeds the new
            // capacity.
            this.energy = Math.min(this.energy, this.capacity);
        }
    }

    private final AdjustableEnergyStorage energyStorage = new AdjustableEnergyStorage();

    /**
     * One simulation for every unit on the shelf; serverTick scales its heatsink by the unit
     * count.
     */
    private final RackThermalSimulation thermal = new RackThermalSimulation();

    /**
     * Payout state per algorithm, created on first hashrate in serverTick and saved under "payout"
     * keyed by enum name.
     */
    private final Map<MiningAlgorithm, HashPayout.State> payout = new EnumMap<>(MiningAlgorithm.class);

    private final MachineOwner owner = new MachineOwner();

    // ── Aggregates, recomputed whenever the inventory changes ─────────
    private int unitCount;
    private int ratedWatts;
    private float airCfm;

    // ── Synced to the client for the HUD ──────────────────────────────
    private int lastPowerDelivered;
    /**
     * Set every server tick. After a load, lastPowerDelivered is only 0 or 1, taken from the saved
     * running flag, until the next tick.
     */
    private long lastHashrate;

    // --- Dashboard synchronization ---
    public static final int STATUS_EMPTY = 0, STATUS_RUNNING = 1, STATUS_COOLING = 2, STATUS_NO_POWER = 3;

    /**
     * Each field reads the live value through a supplier, so the sync always sees current state.
     */
    private final com.example.datacenter.machine.SyncFields sync = com.example.datacenter.machine.SyncFields.builder()
            .integer("powerDelivered", () -> lastPowerDelivered)
            .longValue("hashrate", () -> lastHashrate)
            .scaledPlain("tempC", 10, () -> thermal.getTempC())
            .scaledPlain("throttle", 1000, () -> thermal.getPerformanceThrottle())
            .plain("status", this::statusCode)
            .build();

    /**
     * Checks run in order: an empty shelf beats cooling, and cooling beats the power check.
     */
    private int statusCode() {
        if (unitCount == 0) return STATUS_EMPTY;
        if (thermal.isCoolingDown()) return STATUS_COOLING;
        return lastPowerDelivered > 0 ? STATUS_RUNNING : STATUS_NO_POWER;
    }

    public com.example.datacenter.machine.SyncFields sync() {
        return sync;
    }

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public net.minecraft.world.inventory.AbstractContainerMenu createMenu(int containerId, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.world.entity.player.Player player) {
        return new AsicShelfMenu(containerId, inventory, this);
    }

    public AsicShelfBlockEntity(BlockPos pos, BlockState state, int bays) {
        super(ModBlockEntities.ASIC_SHELF.get(), pos, state);
        this.bays = bays;
        // One item per slot. isItemValid applies accepts to insertions made through the handler.
        this.inventory = new ItemStackHandler(bays) {
            @Override public boolean isItemValid(int slot, ItemStack stack) { return accepts(stack); }
            @Override public int getSlotLimit(int slot) { return 1; }
            @Override protected void onContentsChanged(int slot) {
                setChanged();
                recomputeLoad();
                // Refresh the model so the bay shows the change right away.
                if (level != null && !level.isClientSide) {
                    // Flag 3 triggers a block update and sends the new state to clients; the
                    // client copies the value there.
                    level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
                }
            }
        };
    }

    /** Air-cooled miners whose form fits this shelf; a 12-bay shelf is sized as a 2-bay one. */
    public boolean accepts(ItemStack stack) {
        // For example, a 12-bay shelf calls fitsShelf(2), while a 4-bay shelf calls fitsShelf(4).
        return stack.getItem() instanceof AsicMinerBlockItem item
                && !item.getSpec().liquidCooled()
                && item.getSpec().form().fitsShelf(this.bays == 12 ? 2 : this.bays);
    }

    public ItemStackHandler getInventory() {
        return this.inventory;
    }

    public EnergyStorage getEnergyStorage() {
        return this.energyStorage;
    }

    @Override
    public MachineOwner getOwner() {
        return this.owner;
    }

    public int getBays() {
        return this.bays;
    }

    public int getUnitCount() {
        return this.unitCount;
    }

    public int getRatedWatts() {
        return this.ratedWatts;
    }

    public long getLastHashrate() {
        return this.lastHashrate;
    }

    /**
     * True when any energy was delivered on the last tick.
     */
    public boolean isRunning() {
        return this.lastPowerDelivered > 0;
    }

    @Override
    public RackThermalSimulation getThermal() {
        return this.thermal;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registered with the dashboard while loaded; setRemoved takes it out again.
        com.example.datacenter.mining.dashboard.MinerRegistry.add(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        com.example.datacenter.mining.dashboard.MinerRegistry.remove(this);
    }

    @Override
    public void collectMiners(com.example.datacenter.mining.dashboard.MinerCollector out) {
        // An empty shelf adds no entries.
        if (unitCount == 0) return;

        // Power and airflow are shared across the whole shelf, so every miner
        // seated here gets the same conditions.
        final boolean cooling = thermal.isCoolingDown();
        // For example, 1500 delivered against 2000 rated gives a ratio of 0.75; zero rated gives 0
        // rather than a division by zero.
        final float powerRatio = this.ratedWatts <= 0 ? 0
                : (float) this.lastPowerDelivered / this.ratedWatts;
        // Throttle is forced to 0 during cooldown, so every unit reports zero hashrate.
        final float throttle = cooling ? 0 : thermal.getPerformanceThrottle();

        for (int i = 0; i < this.inventory.getSlots(); i++) {
            ItemStack stack = this.inventory.getStackInSlot(i);
            if (!(stack.getItem() instanceof AsicMinerBlockItem item)) continue;

            AsicSpec spec = item.getSpec();
            MiningAlgorithm alg = spec.algorithm();

            // One entry per seated unit.
            int count = 1;

            int wear = stack.getOrDefault(com.example.datacenter.registry.ModDataComponents.WEAR.get(), 0);
            int status;
            // Wear of 1000 or more, or a shelf cooldown, marks the unit FAILED. Only IDLE forces
            // hashrate to zero below; a FAILED unit outside cooldown still computes its scaled
            // hashrate.
            if (wear >= 1000 || cooling) {
                status = MinerCollector.FAILED;
            } else if (lastPowerDelivered <= 0) {
                status = MinerCollector.IDLE;
            } else {
                status = MinerCollector.RUNNING;
            }

            // A unit whose memory the current era has outgrown reports as unpowered.
            if (status == MinerCollector.RUNNING
                    && level != null
                    && AsicMinerBlockEntity.unitShortfall(stack, spec, MiningEra.currentDate(level)) != null) {
                status = MinerCollector.IDLE;
            }

            double hr = (status == MinerCollector.IDLE)
                    ? 0
                    : spec.hashesPerSecondFor(alg) * count * powerRatio * throttle
                            * AsicMinerBlockEntity.wearFactor(stack);
            // Power is each unit's graded rated draw scaled by the shelf's delivery ratio.
            double watts = com.example.datacenter.component.Grade.minerWatts(spec.powerDrawWatts(), stack)
                    * count * powerRatio;

            // Keyed by item type, not by bay.
            out.add(stack.getItem().getDescriptionId(), alg, ChainSpec.defaultChain(alg),
                    count, status, hr, watts, thermal.getTempC(), thermal.getPerformanceThrottle());
        }
    }

    /** Sum rated draw and total cooling need for everything seated in the shelf. */
    private void recomputeLoad() {
        // Runs on every inventory change and at the end of loadAdditional. For example, units
        // rated 1500 and 1200 give 2700 watts and a buffer of 10800.
        int units = 0, watts = 0;
        float cfm = 0f;
        for (int i = 0; i < this.inventory.getSlots(); i++) {
            if (this.inventory.getStackInSlot(i).getItem() instanceof AsicMinerBlockItem item) {
                com.example.datacenter.asic.AsicSpec spec = item.getSpec();
                units++;
                watts += com.example.datacenter.component.Grade.minerWatts(
                        spec.powerDrawWatts(), this.inventory.getStackInSlot(i));
                cfm += spec.coolingCfm();
            }
        }
        this.unitCount = units;
        this.ratedWatts = watts;
        this.airCfm = cfm;
        this.energyStorage.resize(watts);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, AsicShelfBlockEntity be) {
        if (level instanceof ServerLevel serverLevel) {
            // The running state is captured before the tick so a change can be detected.
            boolean wasRunning = be.isRunning();
            be.serverTick(serverLevel);
            // The client's renderer spins the running variant, so it is told when that changes.
            if (be.isRunning() != wasRunning) level.sendBlockUpdated(pos, state, state, 3);
            // Pass energy down and share it with neighbouring miners and
            // shelves, but not with rack shelves.
            com.example.datacenter.power.EnergyPassthrough.pushDown(level, pos, be.energyStorage);
            // Because && binds tighter than ||, this accepts miners, plus shelves that are not
            // rack shelves.
            com.example.datacenter.power.EnergyPassthrough.shareWithNeighbours(level, pos, be.energyStorage,
                    bs -> bs.getBlock() instanceof AsicMinerBlock
                        || bs.getBlock() instanceof AsicShelfBlock
                           && !(bs.getBlock() instanceof AsicRackShelfBlock));
        }
    }

    private void serverTick(ServerLevel level) {
        // An empty shelf clears the HUD values and skips thermals, power draw and payout.
        if (this.unitCount == 0) {
            this.lastPowerDelivered = 0;
            this.lastHashrate = 0;
            return;
        }
        Direction facing = getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        // The heatsink scales with the number of mounted units.
        this.thermal.setHeatsinkScale(Math.max(1, this.unitCount));

        // During cooldown the shelf draws no energy and mines nothing; only the cooldown advances.
        if (this.thermal.isCoolingDown()) {
            this.thermal.tickCooldown(level, this.worldPosition, facing, this.airCfm);
            this.lastPowerDelivered = 0;
            this.lastHashrate = 0;
            setChanged();
            return;
        }

        // Takes at most one tick's rated draw; whatever was actually delivered is reported to
        // SitePower and sets the ratio.
        int delivered = this.energyStorage.extractEnergy(this.ratedWatts, false);
        com.example.datacenter.power.SitePower.reportDrawn(level, delivered);
        this.lastPowerDelivered = delivered;
        float powerRatio = this.ratedWatts <= 0 ? 0 : (float) delivered / this.ratedWatts;

        // ── Thermals ──────────────────────────────────────────────────
        this.thermal.update(level, this.worldPosition, facing, delivered, this.airCfm);

        // ── Chain-reaction crash + incidents ──────────────────────────
        if (this.thermal.isCrashZone()
                && level.random.nextFloat() < this.thermal.crashChance(0f, 0)) {
            this.thermal.startCrashCooldown();
        }
        // Incidents are only rolled while the shelf is receiving power.
        if (delivered > 0) {
            Incidents.rollMachine(level, this.worldPosition, this.thermal.getTempC(), this.airCfm > 0,
                    false, java.util.List.of(), level.getRandom());
        }

        // ── Mining: sum hashrate per algorithm across the seated units ─
        // Every unit on the shelf shares the same supply, so a shortage
        // slows them all by the same ratio.
        LocalDate today = MiningEra.currentDate(level);
        float throttle = this.thermal.getPerformanceThrottle();
        Map<MiningAlgorithm, Long> hashrates = new EnumMap<>(MiningAlgorithm.class);
        for (int i = 0; i < this.inventory.getSlots(); i++) {
            if (this.inventory.getStackInSlot(i).getItem() instanceof AsicMinerBlockItem item) {
                var spec = item.getSpec();
                // Each unit's hashrate scales by the shared power ratio, the thermal throttle and
                // its own wear; the cast to long truncates.
                long h = (long) (spec.hashesPerSecondFor(spec.algorithm())
                        * (powerRatio) * throttle
                        * AsicMinerBlockEntity.wearFactor(this.inventory.getStackInSlot(i)));
                // A unit whose memory the current era has outgrown mines nothing.
                var outgrown = AsicMinerBlockEntity.unitShortfall(this.inventory.getStackInSlot(i), spec, today);
                if (outgrown != null) {
                    h = 0;
                    if (delivered > 0) {
                        // MemoryLimitNotice.maybe returns the next allowed notice time, which is
                        // kept for the whole shelf.
                        this.nextMemoryNotice = com.example.datacenter.mining.MemoryLimitNotice.maybe(
                                level, this.worldPosition,
                                ChainSpec.defaultChain(spec.algorithm()), outgrown,
                                this.nextMemoryNotice);
                    }
                }
                // Units on the same algorithm add up; zero results are left out, so those
                // algorithms are neither reported nor paid this tick.
                if (h > 0) hashrates.merge(spec.algorithm(), h, Long::sum);
            }
        }
        long total = 0;
        // Report and pay out per algorithm into the owner's wallet.
        for (var entry : hashrates.entrySet()) {
            HashCensus.report(level, this.worldPosition, entry.getKey(), entry.getValue());
            // Each algorithm keeps its own payout state, and earnings go to the owner's wallet or
            // Wallet.UNOWNED.
            HashPayout.tick(level, today, entry.getKey(), entry.getValue(),
                    this.payout.computeIfAbsent(entry.getKey(), k -> new HashPayout.State()),
                    getBlockState().getBlock().getName(), this.worldPosition, payoutWallet(level));
            total += entry.getValue();
        }
        this.lastHashrate = total;
        setChanged();
    }

    private Wallet payoutWallet(ServerLevel level) {
        Wallet w = this.owner.wallet(level);
        // With no wallet resolved, payouts go to Wallet.UNOWNED.
        return w != null ? w : Wallet.UNOWNED;
    }

    /** When the next memory-limit notice may be shown; one for the whole shelf. */
    private long nextMemoryNotice;

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        this.owner.save(tag);
        tag.put("inventory", this.inventory.serializeNBT(registries));
        tag.put("energy", this.energyStorage.serializeNBT(registries));
        thermal.save(tag);
        CompoundTag pay = new CompoundTag();
        for (var entry : this.payout.entrySet()) pay.put(entry.getKey().name(), entry.getValue().save());
        tag.put("payout", pay);
        // "units" and "running" reach the client through the update tag; loading ignores "units"
        // and recomputes it.
        tag.putInt("units", this.unitCount);
        tag.putBoolean("running", this.lastPowerDelivered > 0);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.owner.load(tag);
        // Missing keys leave the current contents in place.
        if (tag.contains("inventory")) this.inventory.deserializeNBT(registries, tag.getCompound("inventory"));
        if (tag.contains("energy")) this.energyStorage.deserializeNBT(registries, tag.get("energy"));
        this.thermal.load(tag);
        // Cleared first so the loaded tag fully replaces the old states; keys that name no
        // algorithm are skipped.
        this.payout.clear();
        CompoundTag pay = tag.getCompound("payout");
        for (String key : pay.getAllKeys()) {
            for (MiningAlgorithm alg : MiningAlgorithm.values()) {
                if (alg.name().equals(key)) {
                    HashPayout.State st = new HashPayout.State();
                    st.load(pay.getCompound(key));
                    this.payout.put(alg, st);
                }
            }
        }
        this.lastPowerDelivered = tag.getBoolean("running") ? 1 : 0;
        // Run last, so the resize clamps the freshly loaded energy to the capacity of the loaded
        // units.
        recomputeLoad();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The update tag is the full save, so clients receive the inventory, thermals and owner as
        // well.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
