package com.example.datacenter.enchant;

import com.example.datacenter.net.LoadSteps;
import com.example.datacenter.net.NetConfig;
import com.example.datacenter.net.NetLink;
import com.example.datacenter.net.NetMachine;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.sim.SimActivity;
import com.example.datacenter.sim.SimNode;
import com.example.datacenter.util.ChunkedContainerData;
import com.example.datacenter.wallet.MachineOwner;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Downloads an enchantment onto the item in the slot.
 *
 * <p>It holds one job at a time: the bytes granted by the network are credited
 * until they cover the job's cost, and only then does the enchantment land on
 * the item.
 *
 * <p>The job lives on the server, so the screen can be closed mid-job without
 * the download failing.
 */
public class EnchantDownloaderBlockEntity extends BlockEntity implements MenuProvider, NetMachine, SimNode {
    /* NetMachine: owner, load step and network link. */
    private final MachineOwner owner = new MachineOwner();
    private int loadStep = NetConfig.defaultLoadStep();
    /**
     * Demand is asked for only while a job runs on an item, scaled by the current load step.
     */
    private final NetLink link = NetLink.consumer(this, owner,
            () -> LoadSteps.demand(loadStep, activeDemandUnits() > 0), () -> loadStep);

    @Override public NetLink netLink() { return link; }
    @Override public MachineOwner netMachineOwner() { return owner; }
    public int getLoadStep() { return loadStep; }

    @Override public int netLoadStep() { return loadStep; }

    @Override
    public void setNetLoadStep(int step) {
        // Clamps to 0 to count-1; with 4 steps, 7 becomes 3 and -1 becomes 0. Only a real change
        // marks the entity dirty and refreshes the link.
        int clamped = Math.max(0, Math.min(LoadSteps.count() - 1, step));
        if (clamped != loadStep) { loadStep = clamped; setChanged(); netLink().refresh(); }
    }

    @Override
    public void onLoad() { super.onLoad(); link.onLoad(); }

    /**
     * The link is told before the entity goes, while its position and level are still set.
     */
    @Override
    public void setRemoved() { link.onRemoved(); super.setRemoved(); }

    /** Accent colour of this machine. */
    public static final int ACCENT_RGB = 0xB98FE0;

    public static final int INPUT_SLOT = 0;

    private final DownloaderInventory inventory = new DownloaderInventory();
    private final SimActivity activity = new SimActivity();

    /** The selected enchantment and its level. Null means: idle. */
    @Nullable
    private ResourceKey<Enchantment> jobKey;
    private int jobLevel;
    /** The cost fixed when the job starts, in bytes. */
    private long jobCost;
    /** The bytes credited so far. */
    private long progressBytes;

    /*
     * Synchronized data for the client screen: progress, the cost of the job,
     * the job's enchantment and level, plus the network status.
     */
    private long clientProgressBytes;
    private long clientJobCost;
    /**
     * Zero means no job, so enchantment id 0 travels as 1.
     */
    private int clientJobIdPlusOne;
    private int clientJobLevel;
    private int clientNetReason;
    /**
     * The getters read the server fields and the setters fill the client copies below.
     */
    private final ContainerData dataAccess = ChunkedContainerData.builder()
            .addLong(() -> progressBytes, v -> clientProgressBytes = v)
            .addLong(() -> jobCost, v -> clientJobCost = v)
            .addInt(this::jobIdPlusOne, v -> clientJobIdPlusOne = v)
            .addPlain(() -> jobLevel, v -> clientJobLevel = v)
            .addInt(() -> link.reason().ordinal(), v -> clientNetReason = v)
            .build();

    public EnchantDownloaderBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENCHANT_DOWNLOADER.get(), pos, state);
    }

    public ItemStackHandler getInventory() { return inventory; }

    public ContainerData getDataAccess() { return dataAccess; }

    @Override
    public SimActivity getActivity() { return activity; }

    @Override
    public long getRollCostBytes() { return jobCost; }

    @Override
    public int getAccentRgb() { return ACCENT_RGB; }

    /** One demand unit while a job runs on an item, otherwise none. */
    public int activeDemandUnits() {
        // This single unit is what the link's demand depends on. With an empty slot nothing is
        // requested, even with a job set.
        return jobKey != null && !inventory.getStackInSlot(INPUT_SLOT).isEmpty() ? 1 : 0;
    }

    private Registry<Enchantment> enchantments() {
        return level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
    }

    private Optional<Holder<Enchantment>> resolveJob() {
        if (jobKey == null || level == null) return Optional.empty();
        // Widens the registry reference to a plain Holder.
        return enchantments().getHolder(jobKey).map(h -> h);
    }

    /** Id+1 of the enchantment, for the round trip to the screen. */
    private int jobIdPlusOne() {
        return resolveJob()
                .map(h -> enchantments().getId(h.value()) + 1)
                .orElse(0);
    }

    /**
     * Starts a download. Refuses if the item cannot take the enchantment or
     * the enchantment has no registry key. The cost is fixed here and may
     * only drop while the job runs.
     */
    public boolean startJob(Holder<Enchantment> enchantment, int level) {
        ItemStack stack = inventory.getStackInSlot(INPUT_SLOT);
        // Both refusals happen before any field changes, so a refused start leaves a running job
        // untouched.
        if (!EnchantDownloads.canDownload(stack, enchantment, level)) return false;
        if (enchantment.unwrapKey().isEmpty()) return false;

        this.jobKey = enchantment.unwrapKey().get();
        this.jobLevel = level;
        this.jobCost = EnchantDownloads.costBytes(stack, enchantment, level);
        // A start while a job runs replaces that job and drops its progress.
        this.progressBytes = 0L;
        setChanged();
        return true;
    }

    public void cancelJob() {
        if (jobKey == null) return;
        jobKey = null;
        jobLevel = 0;
        jobCost = 0L;
        progressBytes = 0L;
        setChanged();
    }

    public static void tick(Level level, BlockPos pos, BlockState state, EnchantDownloaderBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        // Refreshed every tick, before the idle check, so demand falls to zero as soon as the job
        // ends.
        link.refresh();
        if (jobKey == null) {
            activity.tick(this, false, 0L, 0L);
            return;
        }

        Optional<Holder<Enchantment>> job = resolveJob();
        ItemStack stack = inventory.getStackInSlot(INPUT_SLOT);
        // Checked every tick against the live slot, since the item can be changed at any time.
        if (job.isEmpty() || !EnchantDownloads.canDownload(stack, job.get(), jobLevel)) {
            // The item was taken out or replaced, or the enchantment is gone: abort.
            cancelJob();
            activity.tick(this, false, 0L, 0L);
            return;
        }
        // The remaining cost may only get cheaper, never more expensive.
        long liveCost = EnchantDownloads.costBytes(stack, job.get(), jobLevel);
        if (liveCost < jobCost) {
            jobCost = liveCost;
            setChanged();
        }

        // Credit only what the network actually grants; with nothing granted
        // the download pauses.
        long granted = link.granted();
        if (granted <= 0L) {
            activity.tick(this, false, progressBytes, 0L);
            return;
        }
        // Progress can overshoot the cost. With cost 1000, progress 900 and 150 granted, it
        // reaches 1050 and completes, and the extra 50 is discarded by the cancel.
        progressBytes += granted;

        if (progressBytes >= jobCost) {
            apply(stack, job.get(), jobLevel);
            // A null player makes the sound play for everyone nearby.
            level.playSound(null, worldPosition, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
            cancelJob();
            activity.tick(this, false, 0L, 0L);
            return;
        }

        activity.tick(this, true, progressBytes, granted);
        // Marked dirty each progressing tick so the credited bytes survive a save.
        setChanged();
    }

    /**
     * The result lands on the item. A book becomes an enchanted book here.
     */
    private void apply(ItemStack stack, Holder<Enchantment> enchantment, int level) {
        // Any item other than a book is enchanted in place. A book is replaced by a fresh
        // enchanted book.
        ItemStack result = stack;
        if (result.is(Items.BOOK)) {
            result = new ItemStack(Items.ENCHANTED_BOOK);
        }
        result.enchant(enchantment, level);
        inventory.setStackInSlot(INPUT_SLOT, result);
    }

    public int getClientNetReason() { return clientNetReason; }

    public long getClientProgressBytes() { return clientProgressBytes; }

    public long getClientJobCost() { return clientJobCost; }

    public int getClientJobLevel() { return clientJobLevel; }

    public Optional<Holder<Enchantment>> getClientJob() {
        // Zero means idle; the stored value is the registry id plus one.
        if (clientJobIdPlusOne <= 0 || level == null) return Optional.empty();
        return enchantments().getHolder(clientJobIdPlusOne - 1).map(h -> h);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        owner.save(tag);
        tag.putInt("loadStep", loadStep);
        tag.put("inventory", inventory.serializeNBT(registries));
        // The key is written only while a job is set; on load, a missing key means idle.
        if (jobKey != null) tag.putString("job", jobKey.location().toString());
        tag.putInt("jobLevel", jobLevel);
        tag.putLong("jobCost", jobCost);
        tag.putLong("progressBytes", progressBytes);
        activity.save(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner.load(tag);
        // Clamped the same way as setNetLoadStep. Without the key, the default step stays.
        if (tag.contains("loadStep")) loadStep = Math.max(0, Math.min(LoadSteps.count() - 1, tag.getInt("loadStep")));
        inventory.deserializeNBT(registries, tag.getCompound("inventory"));
        // An id that cannot be parsed loads as idle, even though the level, cost and progress are
        // still read.
        ResourceLocation jobId = tag.contains("job") ? ResourceLocation.tryParse(tag.getString("job")) : null;
        jobKey = jobId == null ? null : ResourceKey.create(Registries.ENCHANTMENT, jobId);
        jobLevel = tag.getInt("jobLevel");
        jobCost = tag.getLong("jobCost");
        progressBytes = tag.getLong("progressBytes");
        activity.load(tag, registries);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.datacenter.enchant_downloader");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        claimForOpener(player);
        return new EnchantDownloaderMenu(containerId, playerInventory, this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The update tag is the full save, so clients get the inventory, job and owner too.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** The one slot, with the enchant-downloadable filter. */
    private class DownloaderInventory extends ItemStackHandler {
        DownloaderInventory() {
            super(1);
        }

        /**
         * A slot limit of 1 holds a single item; enchantment and cost apply to that one item.
         */
        @Override
        public int getSlotLimit(int slot) {
            // One item, no stacking.
            return 1;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return EnchantDownloads.acceptsItem(stack);
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    }
}
