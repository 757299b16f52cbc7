package com.example.datacenter.ae2integration;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.energy.IEnergyService;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import com.example.datacenter.net.LoadSteps;
import com.example.datacenter.net.NetConfig;
import com.example.datacenter.net.NetLink;
import com.example.datacenter.net.NetMachine;
import com.example.datacenter.util.ChunkedContainerData;
import com.example.datacenter.wallet.MachineOwner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Turns compute granted over the network into power for an Applied Energistics 2 grid.
 *
 * <p>Conversion is <b>1 AE per 1000 compute units</b> ({@link #computePerAe()}). The block only
 * asks for compute while it is attached to an AE grid, and no more than the grid's usage or free
 * buffer space, capped by the selected load step (see {@link #computeDemand}).
 */
public class Ae2PowerInterfaceBlockEntity extends AENetworkedBlockEntity implements MenuProvider, NetMachine {

    /** Compute units per 1 AE. */
    private static final double COMPUTE_PER_AE = 1000.0;

    /**
     * Ownership is persisted in saveAdditional and restored in loadTag.
     */
    private final MachineOwner owner = new MachineOwner();

    /** Selected load step; limits how much compute the machine asks for. */
    private int loadStep = NetConfig.defaultLoadStep();

    /**
     * Demand and load step are passed as suppliers, so every refresh reads their current values.
     */
    private final NetLink link = NetLink.consumer(this, owner, this::computeDemand, () -> loadStep);

    @Override
    public NetLink netLink() {
        return link;
    }

    @Override
    public MachineOwner netMachineOwner() {
        return owner;
    }

    /** The current load step; same value as {@code netLoadStep}. */
    public int getLoadStep() {
        return loadStep;
    }

    @Override
    public int netLoadStep() {
        return loadStep;
    }

    @Override
    public void setNetLoadStep(int index) {
        // Kept within 0 to LoadSteps.count() - 1. The link is refreshed only on an actual change.
        int clamped = Math.max(0, Math.min(com.example.datacenter.net.LoadSteps.count() - 1, index));
        if (clamped != loadStep) {
            loadStep = clamped;
            setChanged();
            netLink().refresh();
        }
    }

    /**
     * Compute to ask for: nothing without an AE grid; otherwise what the grid needs, converted to
     * compute, capped at the rate of the current {@link #loadStep step}.
     */
    private long computeDemand() {
        // Without an AE grid no compute is requested at all.
        if (getMainNode().getGrid() == null) return 0L;
        // Need is the larger of the average draw and the free buffer space.
        double needAe = Math.max(lastAeUsage, lastAeCapacity - lastAeStored);
        // Clamped at 0 and rounded up. Usage 2.5 AE with 1.2 AE free gives 2.5 × 1000 = 2500
        // compute.
        long wanted = (long) Math.ceil(Math.max(0.0, needAe) * COMPUTE_PER_AE);
        // LoadSteps.demand decides whether this step asks at all. If it does, the request is
        // capped at the step's rate.
        return com.example.datacenter.net.LoadSteps.demand(loadStep, wanted > 0L)
                > 0L ? Math.min(com.example.datacenter.net.LoadSteps.rate(loadStep), wanted) : 0L;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        link.onLoad();
    }

    @Override
    public void setRemoved() {
        // The link is detached before the block entity is removed.
        link.onRemoved();
        super.setRemoved();
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        owner.save(tag);
        tag.putInt("loadStep", loadStep);
    }

    @Override
    public void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadTag(tag, registries);
        owner.load(tag);
        // Clamp on read so a saved step outside the current range stays valid.
        if (tag.contains("loadStep")) {
            loadStep = Math.max(0, Math.min(com.example.datacenter.net.LoadSteps.count() - 1,
                    tag.getInt("loadStep")));
        }
    }

    // --- server-side state, synced to the screen ---
    /** Compute granted this tick, turned into AE. */
    private long lastComputeReceived = 0L;
    /** AE actually pushed into the network this tick (may be less than received once the network/buffer filled). */
    private double lastAeInjected = 0.0;
    /** Compute the link's status reports as delivered. */
    private long lastComputeAvailable = 0L;
    /** Average AE usage of the grid. */
    private double lastAeUsage = 0.0;
    /** AE stored in the grid. */
    private double lastAeStored = 0.0;
    /** Maximum AE the grid can store. */
    private double lastAeCapacity = 0.0;
    /** Whether the grid reports itself as powered. */
    private boolean lastGridPowered = false;

    private long clientComputeReceived;
    private double clientAeInjected;
    private int clientConnected; // 0/1 - an AE grid node is present
    private long clientComputeAvailable;
    private double clientAeUsage;
    private double clientAeStored, clientAeCapacity;
    private int clientGridPowered;
    /** Ordinal of the link's current reason. */
    private int clientNetReason;

    /**
     * The same builder runs on both sides, so the order of entries fixes the slot layout. Doubles
     * travel as raw long bits so fractions survive.
     */
    private final ContainerData dataAccess = com.example.datacenter.util.ChunkedContainerData.builder()
            .addLong(() -> lastComputeReceived, v -> clientComputeReceived = v)
            .addLong(() -> Double.doubleToLongBits(lastAeInjected),
                    b -> clientAeInjected = Double.longBitsToDouble(b))
            .addPlain(() -> getMainNode().getGrid() != null ? 1 : 0, v -> clientConnected = v)
            .addLong(() -> lastComputeAvailable, v -> clientComputeAvailable = v)
            .addLong(() -> Double.doubleToLongBits(lastAeUsage), b -> clientAeUsage = Double.longBitsToDouble(b))
            .addLong(() -> Double.doubleToLongBits(lastAeStored), b -> clientAeStored = Double.longBitsToDouble(b))
            .addLong(() -> Double.doubleToLongBits(lastAeCapacity), b -> clientAeCapacity = Double.longBitsToDouble(b))
            .addPlain(() -> lastGridPowered ? 1 : 0, v -> clientGridPowered = v)
            .addInt(() -> link.reason().ordinal(), v -> clientNetReason = v)
            .build();

    public Ae2PowerInterfaceBlockEntity(BlockPos pos, BlockState state) {
        super(Ae2IntegrationRegistry.BLOCK_ENTITY.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, Ae2PowerInterfaceBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick(level, pos);
    }

    private void serverTick(Level level, BlockPos pos) {
        // Refreshed before reading granted(), so this tick's amount reflects current demand.
        link.refresh(); // re-negotiate every tick
        long delivered = link.granted();
        lastComputeReceived = delivered;
        lastComputeAvailable = link.status().delivered();

        double injected = 0.0;
        IGrid grid = getMainNode().getGrid();
        if (grid != null) {
            IEnergyService energy = grid.getService(IEnergyService.class);
            if (delivered > 0L) {
                // 2500 granted compute becomes 2.5 AE.
                double aeToInject = delivered / COMPUTE_PER_AE;
                // whatever does not fit comes back as leftover
                double leftover = energy.injectPower(aeToInject, Actionable.MODULATE);
                // Counts only what the grid accepted. Any surplus granted compute is not stored.
                injected = aeToInject - leftover;
            }
            // Read after injecting, so the next demand sees the updated buffer.
            lastAeUsage = energy.getAvgPowerUsage();
            lastAeStored = energy.getStoredPower();
            lastAeCapacity = energy.getMaxStoredPower();
            lastGridPowered = energy.isNetworkPowered();
        } else {
            // Cleared without a grid, so the screen shows zero.
            lastAeUsage = 0.0;
            lastAeStored = 0.0;
            lastAeCapacity = 0.0;
            lastGridPowered = false;
        }
        lastAeInjected = injected;
        // Marked dirty every server tick.
        setChanged();
    }

    /**
     * 1 while attached to an AE grid, otherwise 0.
     */
    public int activeDemandUnits() {
        return getMainNode().getGrid() != null ? 1 : 0;
    }

    public ContainerData getDataAccess() {
        return dataAccess;
    }

    // --- client-side read accessors, filled through the menu's ContainerData ---
    public long getClientComputeReceived() { return clientComputeReceived; }
    public double getClientAeInjected() { return clientAeInjected; }
    public boolean isClientConnected() { return clientConnected != 0; }
    public int getClientNetReason() { return clientNetReason; }
    public long getClientComputeAvailable() { return clientComputeAvailable; }
    public double getClientAeUsage() { return clientAeUsage; }
    public double getClientAeStored() { return clientAeStored; }
    public double getClientAeCapacity() { return clientAeCapacity; }
    public boolean isClientGridPowered() { return clientGridPowered != 0; }

    /** Compute units per 1 AE. */
    public static double computePerAe() { return COMPUTE_PER_AE; }

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        claimForOpener(player);
        return new Ae2PowerInterfaceMenu(containerId, playerInventory, this);
    }
}
