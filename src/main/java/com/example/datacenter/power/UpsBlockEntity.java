package com.example.datacenter.power;

import com.example.datacenter.Config;
import com.example.datacenter.registry.ModAdvancements;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.wallet.MachineOwner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * The UPS (Uninterruptible Power Supply) — a battery in a chassis. A {@link BuswayMachine}: each tick it draws through
 * the {@link Busway} first, and then pushes what it holds out to adjacent machines that are not on the bus. Its chassis
 * shows its charge as a banded block property, updated in discrete steps.
 *
 * <p>Capacity and transfer rate are server config. Charge persists in NBT.
 */
public class UpsBlockEntity extends BlockEntity implements BuswayMachine {

    public static final int DEFAULT_CAPACITY = 4_000_000;
    public static final int DEFAULT_TRANSFER_PER_TICK = 80_000;

    /** How often the {@code charge} property is re-published — the FE value changes every server tick, but re-syncing
     *  the block that often would be wasted work for a bar that only has five states. */
    private static final int STATE_SYNC_INTERVAL = 20;

    private final EnergyStorage energyStorage;
    private final MachineOwner owner = new MachineOwner();
    /**
     * Starts at -1, outside the 0–4 band range, so the first sync always compares as changed.
     */
    private int lastPublishedCharge = -1;

    public UpsBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.UPS.get(), pos, state);
        this.energyStorage = MachineEnergy.forUps();
    }

    /** The battery's capacity in FE, from config, or the default before config is loaded. */
    public static int capacity() {
        // The config value throws IllegalStateException until the config is loaded, so the default
        // covers that window.
        try {
            return Config.POWER_UPS_CAPACITY_FE.get();
        } catch (IllegalStateException notLoaded) {
            return DEFAULT_CAPACITY;
        }
    }

    /** How hard the battery can push, FE per tick, from config, or the default before config is loaded. */
    public static int transferPerTick() {
        try {
            return Config.POWER_UPS_TRANSFER_FE.get();
        } catch (IllegalStateException notLoaded) {
            return DEFAULT_TRANSFER_PER_TICK;
        }
    }

    // ---- BuswayMachine ----

    @Override
    public boolean isBattery() { return true; }

    @Override
    public BuswayMachine.Family busFamily() { return BuswayMachine.Family.RACK; }

    @Override
    public MachineOwner getOwner() { return owner; }

    /**
     * Tells the bus that this block appeared, so the bus re-forms around it.
     */
    @Override
    public void onLoad() { super.onLoad(); Busway.changed(level, worldPosition); }

    /**
     * Tells the bus that this block is gone, so the bus stops drawing through it.
     */
    @Override
    public void setRemoved() { super.setRemoved(); Busway.changed(level, worldPosition); }

    @Override
    public EnergyStorage getEnergyStorage() { return energyStorage; }

    /** Charge as 0–1. */
    public float chargeFraction() {
        // Math.max(1, ...) keeps a zero capacity from dividing by zero. For example, 2,000,000 of
        // 4,000,000 FE gives 0.5.
        return (float) energyStorage.getEnergyStored() / Math.max(1, energyStorage.getMaxEnergyStored());
    }

    /** Charge banded to 0–4, for the chassis visual. */
    public int chargeLevel() {
        float f = chargeFraction();
        // A trace of charge still reads as empty. At 4,000,000 FE capacity, anything up to 4,000
        // FE shows band 0.
        if (f <= 0.001f) return 0;
        if (f < 0.25f) return 1;
        if (f < 0.5f) return 2;
        if (f < 0.9f) return 3;
        return 4;
    }

    /**
     * Each tick: draw through the bus first, then, with what is stored, push charge out to adjacent non-bus machines.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, UpsBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick(level, pos, state);
    }

    private void serverTick(Level level, BlockPos pos, BlockState state) {
        // 1. The bus first.
        Busway.draw(this);

        // 2. Then feed adjacent machines from whatever is left this tick. Never another busway machine.
        int budget = Math.min(transferPerTick(), energyStorage.getEnergyStored());
        // The budget is the smaller of the rate and the stored charge. With 80,000 FE per tick and
        // 50,000 stored, at most 50,000 goes out this tick.
        if (budget > 0) {
            for (Direction dir : Direction.values()) {
                if (budget <= 0) break;
                BlockPos neighborPos = pos.relative(dir);
                // Bus members are fed by Busway.draw, so they are skipped here.
                if (level.getBlockEntity(neighborPos) instanceof BuswayMachine) continue;
                IEnergyStorage target = level.getCapability(
                        Capabilities.EnergyStorage.BLOCK, neighborPos, dir.getOpposite());
                if (target == null || !target.canReceive()) continue;
                // Simulating first means only what the neighbour will really take is extracted.
                int accepted = target.receiveEnergy(budget, /* simulate */ true);
                if (accepted <= 0) continue;
                int extracted = energyStorage.extractEnergy(accepted, /* simulate */ false);
                // Passes the extracted amount, which may be less than what was accepted.
                target.receiveEnergy(extracted, /* simulate */ false);
                budget -= extracted;
            }
        }

        // Periodically publish the charge band, and mark the block entity dirty for persistence.
        if (level.getGameTime() % STATE_SYNC_INTERVAL == 0) {
            // With an interval of 20, this runs once every 20 game ticks.
            int charge = chargeLevel();
            // Award the advancement once the UPS is at least half charged.
            if (chargeFraction() >= 0.5f) {
                // The cast holds because tick returns early on the client.
                ModAdvancements.awardAt(
                        (ServerLevel) level, worldPosition, "operations/ups_charged");
            }
            if (charge != lastPublishedCharge) {
                lastPublishedCharge = charge;
                // After a load the field is back to -1 while the block may already show the right
                // band, so the state is compared too. Flag 3 updates neighbours and sends the
                // change to clients.
                if (state.hasProperty(UpsBlock.CHARGE) && state.getValue(UpsBlock.CHARGE) != charge) {
                    level.setBlock(pos, state.setValue(UpsBlock.CHARGE, charge), 3);
                }
            }
            setChanged();
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("energy", energyStorage.serializeNBT(registries));
        owner.save(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Without an "energy" key, the storage keeps the charge it was built with.
        owner.load(tag);
        if (tag.contains("energy")) {
            energyStorage.deserializeNBT(registries, tag.get("energy"));
        }
    }
}
