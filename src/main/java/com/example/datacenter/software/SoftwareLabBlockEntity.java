package com.example.datacenter.software;

import com.example.datacenter.Config;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.net.LoadSteps;
import com.example.datacenter.net.NetConfig;
import com.example.datacenter.net.NetLink;
import com.example.datacenter.net.NetMachine;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.util.ChunkedContainerData;
import com.example.datacenter.wallet.MachineOwner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The Software Lab: holds a research job and consumes net power. Once a job has had
 * enough power poured into it the owner's {@link SoftwareResearch} gains the system;
 * the lab keeps no copy of unlocks — the research record is the source of truth.
 */
public class SoftwareLabBlockEntity extends BlockEntity implements MenuProvider, NetMachine {
    // NetMachine handles.
    private final MachineOwner owner = new MachineOwner();
    private int loadStep = NetConfig.defaultLoadStep();
    private final NetLink link = NetLink.consumer(this, owner,
        () -> LoadSteps.demand(loadStep, activeDemandUnits() > 0),
        () -> loadStep);

    @Override public NetLink netLink() { return link; }
    @Override public MachineOwner netMachineOwner() { return owner; }

    public int getLoadStep() { return loadStep; }
    @Override public int netLoadStep() { return loadStep; }
    @Override public void setNetLoadStep(int step) {
        int clamped = Math.max(0, Math.min(LoadSteps.count() - 1, step));
        if (clamped == loadStep) return;
        loadStep = clamped;
        setChanged();
        netLink().refresh();    // apply this lab's new demand right away
    }

    @Override public void onLoad() { super.onLoad(); link.onLoad(); }
    @Override public void setRemoved() { link.onRemoved(); super.setRemoved(); }

    private final ContainerData dataAccess = ChunkedContainerData.builder()
        .addLong(() -> this.progressBytes, v -> clientProgressBytes = v)
        .addLong(() -> this.job == null ? 0L : this.job.researchCostBytes(), v -> clientJobCost = v)
        .addInt(() -> this.job == null ? 0 : this.job.ordinal() + 1, v -> clientJobOrdinalPlusOne = v)
        .addLong(this::unlockedMask, v -> clientUnlockedMask = v)
        .addInt(() -> link.reason().ordinal(), v -> clientNetReason = v)
        .build();

    /** One unlock bit per OS, in ordinal order, must fit in a long. */
    public static final int MAX_SYSTEMS = 64;
    static {
        if (OperatingSystem.values().length > MAX_SYSTEMS) {
            throw new IllegalStateException("SoftwareLab unlocked mask holds " + MAX_SYSTEMS
                + " systems, there are " + OperatingSystem.values().length);
        }
    }

    @Nullable private OperatingSystem job;
    private long progressBytes;

    private long clientProgressBytes;
    private long clientJobCost;
    private int clientJobOrdinalPlusOne;
    /** Synced copy of the server's unlockedMask(): one bit per OperatingSystem ordinal
     *  (see MAX_SYSTEMS). */
    private long clientUnlockedMask;
    /** @see com.example.datacenter.mining.MiningRigBlockEntity#clientNetReason */
    private int clientNetReason;

    public SoftwareLabBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOFTWARE_LAB.get(), pos, state);
    }

    public ContainerData getDataAccess() { return dataAccess; }

    public int activeDemandUnits() {
        return job != null ? 1 : 0;
    }

    /** Whether this lab can start researching {@code os} right now, used by
     *  {@link #startJob} and the tick: not a default-platform system (see
     *  {@link OperatingSystem#isDefaultOn}), {@link Config#SOFTWARE_ENABLED} is true,
     *  offered right now (see {@link OperatingSystem#offered}) and not already
     *  researched (see {@link SoftwareResearch#isUnlocked}). */
    public boolean canResearch(@Nullable OperatingSystem os) {
        if (os == null || level == null) return false;
        final java.time.LocalDate today = MiningEra.currentDate(level);
        final java.time.LocalDate startDate = MiningEra.startDate(level);
        if (os.isDefaultOn(today, startDate)) return false; // default-platform system — no research
        if (!Config.SOFTWARE_ENABLED.get()) return false;
        SoftwareResearch data = SoftwareResearch.of(level, worldPosition);
        return os.offered(today, startDate)
            && (data == null || !data.isUnlocked(os));
    }

    public void startJob(OperatingSystem os) {
        if (!canResearch(os)) return;
        this.job = os;
        this.progressBytes = 0L;
        setChanged();
    }

    public void cancelJob() {
        this.job = null;    // demand drops to 0 on the next refresh()
        this.progressBytes = 0L;
        setChanged();
    }

    /**
     * Packed unlock set (one bit per OperatingSystem ordinal, see
     * {@link SoftwareLabBlockEntity#MAX_SYSTEMS}) for this lab's owner — 0 when there
     * is no research record. Includes both researched systems and default-platform
     * systems; synced to the client via {@link #dataAccess}.
     */
    private long unlockedMask() {
        SoftwareResearch data = SoftwareResearch.of(level, worldPosition);
        if (data == null) return 0L;
        long mask = 0L;
        java.time.LocalDate today = MiningEra.currentDate(level);
        java.time.LocalDate startDate = MiningEra.startDate(level);
        for (OperatingSystem os : OperatingSystem.values()) {
            if (data.isUnlocked(os) || os.isDefaultOn(today, startDate)) {
                mask |= (1L << os.ordinal());
            }
        }
        return mask;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, SoftwareLabBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        link.refresh();     // keep this lab's demand registration current
        if (job == null || !(level instanceof ServerLevel serverLevel)) return;
        if (!canResearch(job)) { cancelJob(); return; }    // no longer researchable mid-job
        long supplied = link.granted();
        if (supplied <= 0L) return;
        progressBytes += supplied;
        if (progressBytes >= job.researchCostBytes()) {
            SoftwareResearch.of(serverLevel, worldPosition).unlock(serverLevel, job, worldPosition);
            level.playSound(null, worldPosition, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.6f, 1.6f);
            cancelJob();
            return;
        }
        setChanged();   // progressBytes advanced
    }

    // ---- synced reads for the client GUI --------------------------------

    public long getClientProgressBytes() { return clientProgressBytes; }
    /** @see com.example.datacenter.mining.MiningRigBlockEntity#clientNetReason */
    public int getClientNetReason() { return clientNetReason; }
    public long getClientJobCost() { return clientJobCost; }
    @Nullable
    public OperatingSystem getClientJob() {
        OperatingSystem[] all = OperatingSystem.values();
        return clientJobOrdinalPlusOne > 0 && clientJobOrdinalPlusOne <= all.length
            ? all[clientJobOrdinalPlusOne - 1] : null;
    }

    /** Whether @p os is unlocked for this lab's owner: always true for default systems,
     *  otherwise as of the last synced {@link #clientUnlockedMask} (see
     *  {@link #unlockedMask}). */
    public boolean isUnlockedClient(OperatingSystem os) {
        return os.isDefault() || (clientUnlockedMask & (1L << os.ordinal())) != 0L;
    }

    // ---- MenuProvider ----------------------------------------------------

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        claimForOpener(player);
        return new SoftwareLabMenu(containerId, playerInventory, this);
    }

    // ---- NBT -------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        owner.save(tag);
        tag.putInt("loadStep", loadStep);
        if (job != null) tag.putString("job", job.id());
        tag.putLong("progressBytes", progressBytes);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner.load(tag);
        if (tag.contains("loadStep")) {
            loadStep = Math.max(0, Math.min(LoadSteps.count() - 1, tag.getInt("loadStep")));
        }
        job = tag.contains("job") ? OperatingSystem.byId(tag.getString("job")) : null;
        progressBytes = tag.getLong("progressBytes");
    }
}
