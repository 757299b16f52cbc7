package com.example.datacenter.simulation;

import com.example.datacenter.net.LoadSteps;
import com.example.datacenter.net.NetConfig;
import com.example.datacenter.net.NetLink;
import com.example.datacenter.net.NetMachine;
import com.example.datacenter.sim.SimActivity;
import com.example.datacenter.sim.SimNode;
import com.example.datacenter.util.ChunkedContainerData;
import com.example.datacenter.wallet.MachineOwner;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Shared server logic for simulation machines: draws grid share through its
 * {@link NetLink} and spends it rolling items from a {@link SimProgram} into
 * a small output buffer.
 */
public abstract class SimulationBlockEntity extends BlockEntity implements MenuProvider, NetMachine, SimNode {

    /** Number of output buffer slots. */
    public static final int OUTPUT_SLOTS = 9;

    /** Owner of this machine. */
    private final MachineOwner owner = new MachineOwner();
    /** Selected load step, clamped to the {@link LoadSteps} ladder. */
    private int loadStep = NetConfig.defaultLoadStep();
    /** This machine's claim on draw. */
    private final NetLink link = NetLink.consumer(this, owner,
            () -> LoadSteps.demand(loadStep, activeDemandUnits() > 0),
            () -> loadStep);

    /** The output buffer; nothing may be inserted from outside. */
    private final SimInventory inventory = new SimInventory();
    /** The item roller's dice. */
    private final Random random = new Random();
    /** Activity state reported each tick. */
    private final SimActivity activity = new SimActivity();

    /** Roll cost and accent used when no program resolves. */
    private final long fallbackCost;
    private final int fallbackAccent;

    /** Id of the program this machine runs. */
    protected ResourceLocation programId;

    /** Accumulated roll progress, carried between ticks. */
    private long progressBytes = 0;
    /** Client-side mirror of {@link #progressBytes}, fed by {@link #dataAccess}. */
    private long clientProgressBytes;
    /** Client-side mirror of the link's reason ordinal, fed by {@link #dataAccess}. */
    private int clientNetReason;

    /** Syncs the progress and the link reason to clients. */
    private final ContainerData dataAccess = ChunkedContainerData.builder()
            .addLong(() -> progressBytes, value -> clientProgressBytes = value)
            .addInt(() -> link.reason().ordinal(), value -> clientNetReason = value)
            .build();

    /**
     * programId is protected and may be reassigned by subclasses; the two fallbacks apply only
     * while SimPrograms resolves nothing for it.
     */
    protected SimulationBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                    ResourceLocation programId, long fallbackCost, int fallbackAccent) {
        super(type, pos, state);
        this.programId = programId;
        this.fallbackCost = fallbackCost;
        this.fallbackAccent = fallbackAccent;
    }

    public ResourceLocation getProgramId() { return programId; }

    /** The resolved program, or {@code null} if none resolves. */
    public SimProgram program() {
        // Resolved again on every call, so cost, accent and demand follow a changed programId
        // without any cached copy.
        return SimPrograms.get(getLevel(), programId);
    }

    /** The activity monitor. Never null. */
    public SimActivity getActivity() {
        return activity;
    }

    /** Roll cost of the resolved program, or {@link #fallbackCost} if none resolves. */
    public long getRollCostBytes() {
        SimProgram p = program();
        return p != null ? p.cost() : fallbackCost;
    }

    /** Accent of the resolved program, or {@link #fallbackAccent} if none resolves. */
    public int getAccentRgb() {
        SimProgram p = program();
        return p != null ? p.accent() : fallbackAccent;
    }

    @Override public NetLink netLink() { return link; }
    @Override public MachineOwner netMachineOwner() { return owner; }

    /** Current load step. */
    public int getLoadStep() { return loadStep; }

    @Override public int netLoadStep() { return loadStep; }

    /** Sets the load step, clamped to the ladder, and refreshes the link on change. */
    @Override
    public void setNetLoadStep(int step) {
        // Clamped to 0..count-1; with a five-step ladder, 7 becomes 4 and -1 becomes 0. The link
        // is refreshed only on a real change.
        int clamped = Math.max(0, Math.min(LoadSteps.count() - 1, step));
        if (clamped != loadStep) {
            loadStep = clamped;
            setChanged();
            netLink().refresh();
        }
    }

    /** Joins the network on load. */
    @Override
    public void onLoad() {
        super.onLoad();
        // The link joins after the base load has run, so the entity is already attached to its
        // level.
        link.onLoad();
    }

    /** Leaves the network when removed. */
    @Override
    public void setRemoved() {
        // The link leaves before the entity is marked removed.
        link.onRemoved();
        super.setRemoved();
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public long getProgressBytes() {
        return progressBytes;
    }

    /** Sets the progress accumulator directly. */
    public void setProgressBytes(long value) {
        // Not clamped or validated; SimulatorBlockEntity uses it to reset progress to 0 on a
        // program change.
        progressBytes = value;
    }

    /** The synced progress and link reason. */
    public ContainerData getDataAccess() {
        return dataAccess;
    }

    /** The synced link reason ordinal. */
    public int getClientNetReason() {
        return clientNetReason;
    }

    public long getClientProgressBytes() {
        return clientProgressBytes;
    }

    /** Whether at least one slot can still take output. */
    private boolean hasOutputRoom() {
        for (int i = 0; i < OUTPUT_SLOTS; i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            // A slot has room when it is empty or below its stack limit, whatever item it holds.
            if (stack.isEmpty() || stack.getCount() < stack.getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }

    /** Draws while it has room and a program that produces something; otherwise `0`. */
    public int activeDemandUnits() {
        // A full buffer reports 0, which makes the link's demand supplier claim as idle.
        if (!hasOutputRoom()) return 0;
        SimProgram p = program();
        return p != null && p.hasLoot() ? 1 : 0;
    }

    /* ================================================================== */
    /* Server work                                                        */
    /* ================================================================== */

    public static void tick(Level level, BlockPos pos, BlockState state, SimulationBlockEntity be) {
        // Rolling is server-only; clients get progress through dataAccess.
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        // Re-evaluate demand before reading the grant.
        link.refresh();
        // Resolved once, so every roll in this tick uses the same program and cost.
        SimProgram program = program();
        boolean running = program != null && program.hasLoot() && hasOutputRoom();
        if (running) {
            // No grant: report idle and wait.
            long granted = link.granted();
            // Progress is left untouched while no grant arrives.
            if (granted <= 0) {
                activity.tick(this, false, progressBytes, 0L);
                return;
            }
            // Progress is banked across ticks. With cost 100, progress 30 and grant 250, this
            // gives 280: two rolls, leaving 80 for later ticks.
            progressBytes += granted;
            long cost = program.cost();
            boolean dirty = false;
            // The loop stops once the buffer fills, keeping the rest of the progress. A cost of 0
            // rolls until no slot has room.
            while (progressBytes >= cost && hasOutputRoom()) {
                Item rolled = program.roll(random);
                // A roll no slot can take keeps its bytes for a later roll.
                if (!insertOutput(new ItemStack(rolled, 1))) break;
                progressBytes -= cost;
                dirty = true;
            }
            // Marked once per tick. Growing an existing stack does not fire onContentsChanged, so
            // this covers that path.
            if (dirty) setChanged();
            // The full grant is reported even when it only added to banked progress.
            activity.tick(this, true, progressBytes, granted);
        } else {
            // Nothing ran, so no grant is reported.
            activity.tick(this, false, progressBytes, 0L);
        }
    }

    /** Puts the item into the first slot that is empty or holds a matching,
     * non-full stack; false when no slot takes it. */
    private boolean insertOutput(ItemStack stack) {
        // First fit: an empty slot takes the stack, and a matching, non-full stack grows by one.
        for (int i = 0; i < OUTPUT_SLOTS; i++) {
            ItemStack existing = inventory.getStackInSlot(i);
            if (existing.isEmpty()) {
                inventory.setStackInSlot(i, stack);
                return true;
            }
            if (ItemStack.isSameItemSameComponents(existing, stack)
                    && existing.getCount() < existing.getMaxStackSize()) {
                // Mutates the slot's stack in place, without a contents-changed callback;
                // serverTick's dirty flag marks the entity instead.
                existing.grow(1);
                return true;
            }
        }
        return false;
    }

    /** Output buffer of {@link #OUTPUT_SLOTS} slots; extraction only. */
    private class SimInventory extends ItemStackHandler {
        SimInventory() { super(OUTPUT_SLOTS); }
        /**
         * Blocks insertion through the handler; the roller bypasses this by calling setStackInSlot
         * directly.
         */
        @Override public boolean isItemValid(int slot, ItemStack stack) { return false; } // pull-only: roller output ONLY
        /**
         * Any slot change, including extraction by players or pipes, marks the entity for saving.
         */
        @Override protected void onContentsChanged(int slot) { SimulationBlockEntity.this.setChanged(); }
    }

    /* ------------------------------------------------------------------ */
    /* Save / load                                                        */
    /* ------------------------------------------------------------------ */

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        owner.save(tag);
        tag.putInt("loadStep", loadStep);
        // The key names written here must match those read in loadAdditional.
        tag.put("inventory", inventory.serializeNBT(registries));
        tag.putLong("progressBytes", progressBytes);
        activity.save(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner.load(tag);
        // Absent key -> keep the construction default.
        if (tag.contains("loadStep")) {
            // A stored step is clamped exactly as setNetLoadStep does, so a value outside the
            // ladder never reaches the link.
            loadStep = Math.max(0, Math.min(LoadSteps.count() - 1, tag.getInt("loadStep")));
        }
        inventory.deserializeNBT(registries, tag.getCompound("inventory"));
        // A missing key reads as 0, so the progress starts from scratch.
        progressBytes = tag.getLong("progressBytes");
        activity.load(tag, registries);
    }

    /* ------------------------------------------------------------------ */
    /* Sync                                                               */
    /* ------------------------------------------------------------------ */

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Calls the overridable save, so subclass fields such as the program id also reach the
        // client.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag's contents.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
