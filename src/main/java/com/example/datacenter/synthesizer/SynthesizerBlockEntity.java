package com.example.datacenter.synthesizer;

import com.example.datacenter.Config;
import com.example.datacenter.DataCenterMod;
import com.example.datacenter.net.LoadSteps;
import com.example.datacenter.net.NetConfig;
import com.example.datacenter.net.NetLink;
import com.example.datacenter.net.NetMachine;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.util.ChunkedContainerData;
import com.example.datacenter.wallet.MachineOwner;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A matter synthesizer: spends the CU granted by its network link to produce items.
 *
 * <p>Multi-slot: a tier's worth of independent jobs, each with its own target and output slot.
 * The grant splits evenly across the jobs that can take it — a full output slot stops drawing.
 *
 * <p><b>Throughput model.</b> Each tick the grant is split equally across active jobs and added
 * to every active job's progress. Each time a job's progress reaches its target's cost, one unit
 * of the target is produced.
 */
public class SynthesizerBlockEntity extends BlockEntity implements MenuProvider, NetMachine {
    private final MachineOwner owner = new MachineOwner();

    /** Selected load step, kept within the valid range. */
    private int loadStep = NetConfig.defaultLoadStep();

    /** Demands the load step's draw for every active job; nothing when no job is active. */
    private final NetLink link = NetLink.consumer(this, owner,
            () -> LoadSteps.demand(loadStep, activeJobCount() > 0) * activeJobCount(),
            () -> this.loadStep);

    @Override public NetLink netLink() { return link; }

    /** {@link NetMachine}: the machine's owner. */
    @Override public MachineOwner netMachineOwner() { return owner; }

    public int getLoadStep() { return loadStep; }

    @Override public int netLoadStep() { return loadStep; }

    @Override public void setNetLoadStep(int step) {
        // Clamps into 0 .. count − 1; e.g. with 5 steps, 7 becomes 4 and −1 becomes 0. The link is
        // refreshed only on a real change.
        int clamped = Math.max(0, Math.min(LoadSteps.count() - 1, step));
        if (clamped != loadStep) {
            loadStep = clamped;
            setChanged();
            netLink().refresh();
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The link is registered and deregistered alongside this block entity's own lifecycle.
        link.onLoad();
    }

    @Override
    public void setRemoved() {
        link.onRemoved();
        super.setRemoved();
    }

    private final SynthesizerTier tier;
    private final int jobSlots;
    private final SynthesizerInventory inventory;
    /** CU-bytes paid into each job and not yet spent on output. */
    private final long[] progressBytes;
    private final Item[] targetItems;

    private final long[] clientProgressBytes;
    private final long[] clientTargetCost;
    private final int[] clientTargetItemId;
    private int clientNetReason;
    private final ContainerData dataAccess;

    public SynthesizerBlockEntity(BlockPos pos, BlockState state, SynthesizerTier tier) {
        super(ModBlockEntities.SYNTHESIZER.get(), pos, state);
        this.tier = tier;
        this.jobSlots = tier.getJobSlots();
        this.inventory = new SynthesizerInventory(jobSlots);
        this.progressBytes = new long[jobSlots];
        this.targetItems = new Item[jobSlots];
        // AIR means no target; the target array never holds null.
        Arrays.fill(targetItems, Items.AIR);
        this.clientProgressBytes = new long[jobSlots];
        this.clientTargetCost = new long[jobSlots];
        this.clientTargetItemId = new int[jobSlots];
        var syncBuilder = ChunkedContainerData.builder();
        // Per job this adds progress, then cost, then item id; the link reason goes last. The
        // setters fill only the client mirror arrays.
        for (int j = 0; j < jobSlots; j++) {
            final int jj = j;
            syncBuilder.addLong(() -> progressBytes[jj], v -> clientProgressBytes[jj] = v);
            syncBuilder.addLong(() -> getTargetCost(jj), v -> clientTargetCost[jj] = v);
            syncBuilder.addInt(() -> BuiltInRegistries.ITEM.getId(targetItems[jj]),
                    v -> clientTargetItemId[jj] = v);
        }
        // The link's reason, for the HUD.
        syncBuilder.addInt(() -> link.reason().ordinal(), v -> clientNetReason = v);
        this.dataAccess = syncBuilder.build();
    }

    public int getClientNetReason() {
        return clientNetReason;
    }

    /**
     * One output slot per job, at the job's own index.
     */
    public static int outputSlot(int jobIndex) { return jobIndex; }

    public SynthesizerTier getTier() { return tier; }
    public int getJobSlots() { return jobSlots; }
    public ItemStackHandler getInventory() { return inventory; }

    /** CU-bytes paid into this job and not yet spent on output. */
    public long getProgressBytes(int jobIndex) { return progressBytes[jobIndex]; }

    /** CU cost of this job's current target, 0 when no target. */
    public long getTargetCost(int jobIndex) {
        Item t = targetItems[jobIndex];
        return t == Items.AIR ? 0L : SynthesizerRecipes.costOf(t);
    }

    /**
     * Set a job slot's target. Ignored for slots out of range and items that cannot be
     * synthesized; paid progress is kept.
     */
    public void setTarget(int jobIndex, Item item) {
        // Switching target does not reset progressBytes, so paid CU carries over to the new
        // target.
        if (jobIndex < 0 || jobIndex >= jobSlots || !SynthesizerRecipes.isSynthesizable(item)) return;
        targetItems[jobIndex] = item;
        setChanged();
    }

    public ContainerData getDataAccess() { return dataAccess; }
    public long getClientProgressBytes(int jobIndex) { return clientProgressBytes[jobIndex]; }
    public long getClientTargetCost(int jobIndex) { return clientTargetCost[jobIndex]; }
    public Item getClientTargetItem(int jobIndex) {
        return BuiltInRegistries.ITEM.byId(clientTargetItemId[jobIndex]);
    }

    /**
     * Whether a job runs: a synthesizable target is set AND its output slot is empty or holds
     * the target with room for one more.
     */
    public boolean isJobActive(int jobIndex) {
        Item target = targetItems[jobIndex];
        // Checks the target again, since a loaded target may no longer be synthesizable.
        if (target == Items.AIR || !SynthesizerRecipes.isSynthesizable(target)) return false;
        ItemStack out = inventory.getStackInSlot(outputSlot(jobIndex));
        // A full stack, or a different item in the slot, makes the job inactive, so it stops
        // counting toward demand.
        return out.isEmpty() || (out.is(target) && out.getCount() < out.getMaxStackSize());
    }

    public int activeJobCount() {
        int active = 0;
        for (int i = 0; i < jobSlots; i++) if (isJobActive(i)) active++;
        return active;
    }

    /** Active job slots are the unit of demand. */
    public int activeDemandUnits() {
        return activeJobCount();
    }

    public static void tick(Level level, BlockPos pos, BlockState state, SynthesizerBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick();
    }

    private int debugTickCounter = 0;

    private void serverTick() {
        // Refreshed before granted() is read, so this tick spends the current grant.
        link.refresh();

        // The counter advances only while debug logging is on, thanks to short-circuit &&, so a
        // line is logged every 20th such tick.
        boolean debugThisTick = Config.MACHINE_DEBUG_LOG.get() && ++debugTickCounter >= 20;
        if (debugThisTick) debugTickCounter = 0;

        // This machine's granted CU is split only across its own active jobs.
        int myActiveJobs = activeJobCount();
        if (myActiveJobs == 0) {
            if (debugThisTick) DataCenterMod.LOGGER.info(
                    "[Synthesizer {}] no active jobs ({} slots)", worldPosition, jobSlots);
            return;
        }
        // Integer division drops the remainder; e.g. 100 granted across 3 jobs gives 33 each and
        // loses 1.
        long perSlot = link.granted() / myActiveJobs;
        if (debugThisTick) DataCenterMod.LOGGER.info(
                "[Synthesizer {}] myActiveJobs={} perSlot={}", worldPosition, myActiveJobs, perSlot);
        // A grant smaller than the active job count gives 0 per slot, and nothing advances.
        if (perSlot <= 0) return;

        for (int j = 0; j < jobSlots; j++) {
            if (!isJobActive(j)) continue;
            progressBytes[j] += perSlot;
            long cost = getTargetCost(j);
            // Without a positive cost the while loop below would never end. Progress still
            // accumulates.
            if (cost <= 0) continue;
            // Can produce several units per tick; e.g. 250 paid against cost 100 yields 2, with 50
            // left over.
            while (progressBytes[j] >= cost) {
                // Re-check the output slot — a previous iteration may have just filled it.
                ItemStack out = inventory.getStackInSlot(outputSlot(j));
                // A full output keeps the unspent progress banked for later.
                if (!out.isEmpty() && out.getCount() >= out.getMaxStackSize()) break;
                progressBytes[j] -= cost;
                if (out.isEmpty()) {
                    inventory.setStackInSlot(outputSlot(j), new ItemStack(targetItems[j], 1));
                } else {
                    // Grows the handler's stored stack in place, which does not fire
                    // onContentsChanged; setChanged below marks the block dirty.
                    out.grow(1);
                }
            }
        }

        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        owner.save(tag);
        tag.putInt("loadStep", loadStep);
        tag.put("inventory", inventory.serializeNBT(registries));
        tag.putLongArray("progress", progressBytes);
        ListTag targets = new ListTag();
        for (Item it : targetItems) {
            // AIR is saved by its own key and reads back as AIR.
            targets.add(StringTag.valueOf(BuiltInRegistries.ITEM.getKey(it).toString()));
        }
        tag.put("targets", targets);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner.load(tag);
        // A missing key keeps the default step; a stored value is clamped like setNetLoadStep.
        if (tag.contains("loadStep")) loadStep = Math.max(0,
                Math.min(LoadSteps.count() - 1, tag.getInt("loadStep")));
        inventory.deserializeNBT(registries, tag.getCompound("inventory"));
        long[] progressTag = tag.getLongArray("progress");
        // Only min(jobSlots, saved length) entries are read; other jobs keep their current values.
        for (int j = 0; j < jobSlots && j < progressTag.length; j++) progressBytes[j] = progressTag[j];
        ListTag targets = tag.getList("targets", Tag.TAG_STRING);
        for (int j = 0; j < jobSlots && j < targets.size(); j++) {
            ResourceLocation id = ResourceLocation.tryParse(targets.getString(j));
            // Unparseable ids become AIR; unknown ids resolve to the item registry's default
            // entry.
            targetItems[j] = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
        }
    }

    private class SynthesizerInventory extends ItemStackHandler {
        SynthesizerInventory(int slots) { super(slots); }
        @Override public int getSlotLimit(int slot) { return 64; }
        /**
         * Nothing can be inserted through the handler; setStackInSlot in serverTick bypasses this
         * check.
         */
        @Override public boolean isItemValid(int slot, ItemStack stack) { return false; }
        /**
         * Any slot change, including extraction, marks the block entity for saving.
         */
        @Override protected void onContentsChanged(int slot) { setChanged(); }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable(tier == SynthesizerTier.ADVANCED
                ? "block.datacenter.synthesizer_advanced" : "block.datacenter.synthesizer");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        claimForOpener(player);
        return new SynthesizerMenu(containerId, playerInventory, this);
    }

    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The client receives the full saved state: owner, load step, inventory, progress and
        // targets.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
