package com.example.datacenter.staff;

import com.example.datacenter.Config;
import com.example.datacenter.component.ComponentCondition;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.server.ServerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The parts depot. It periodically walks the technician room, counts the parts installed in the
 * machines it finds, and keeps one bin per part model with a stock target derived from those
 * counts (or set by hand, or raised by an order). Fresh parts are inserted into stock up to the
 * target; a separate output holds items handed back, such as defective parts. The comparator
 * signal reports how far the stock falls short of the targets.
 */
public class PartsDepotBlockEntity extends BlockEntity
        implements net.minecraft.world.MenuProvider, com.example.datacenter.wallet.OwnedMachine {

    /** Slots in the output — see {@link #getOutput()}. */
    public static final int OUTPUT_SLOTS = 9;

    /** Target value meaning the bin's level is derived from its installed count; a number is a manual override. */
    public static final int AUTO = -1;
    private static final int SCAN_INTERVAL = 600;
    private static final int CELLS_PER_TICK = 2000;
    private static final int MACHINES_PER_TICK = 8;
    private static final int SYNC_INTERVAL = 10;
    private static final int OPEN_SCAN_INTERVAL = 100;
    /** How long an order raises a bin's target before it is struck off. */
    private static final int ORDER_TICKS = 20 * 75;

    /** A part in one variant — the item plus its part id when it has one. Items with a part id key
        by variant; bare items key by the item alone. */
    public record Model(Item item, ResourceLocation partId) {
        public static Model of(Item item) {
            return new Model(item, null);
        }

        public static Model of(ItemStack stack) {
            return new Model(stack.getItem(), com.example.datacenter.catalog.PartPacks.partId(stack));
        }

        /** The face of the variant: the shop entry's stack when the part id resolves to one,
            else the bare item. */
        public ItemStack icon() {
            if (partId != null) {
                var entry = com.example.datacenter.shop.ShopCatalog.packEntry(partId);
                // A part id without a shop entry falls back to the bare item.
                if (entry.isPresent()) return entry.get().createStack();
            }
            return new ItemStack(item);
        }

        String sortKey() {
            // The "|" separator keeps the part id apart from the item key in the sort order.
            return BuiltInRegistries.ITEM.getKey(item) + (partId == null ? "" : "|" + partId);
        }
    }

    /** One bin: the stock level and counts for a single part model. */
    private static final class Bin {
        final Model model;
        final Item item;
        /** The manual stock level, or {@link #AUTO} for a level scaled off the installed count. */
        int target = AUTO;
        /** Parts of this model installed in the counted machines. */
        int installed;
        /** Parts in stock. */
        int count;
        /** Ordered quantity; raises the effective target until the order lapses. */
        int ordered;
        /** Game time the order lapses. */
        long orderedUntil;

        Bin(Model model) {
            this.model = model;
            this.item = model.item();
        }
    }

    /** One bin, client-side — model plus read-only counts for the depot screen: the stock, the
        effective target and whether it is automatic, and how many of that part are installed. */
    public record BinView(Item item, int count, int target, boolean auto, int installed, ResourceLocation partId) {
        public Model model() {
            return new Model(item, partId);
        }

        public int missing() {
            // Never negative: a bin holding more than its target reads 0 missing.
            return Math.max(0, target - count);
        }
    }

    // Keyed by model (item + part variant), not item: two variants sharing an item are two bins.
    private final Map<Model, Bin> bins = new LinkedHashMap<>();
    // Stock as merged stacks; a bin's count is the model's total across these.
    private final List<ItemStack> stock = new ArrayList<>();
    // Items handed back out of the depot (defective parts and other offers).
    private final net.neoforged.neoforge.items.ItemStackHandler output =
            new net.neoforged.neoforge.items.ItemStackHandler(OUTPUT_SLOTS) {
                protected void onContentsChanged(int slot) {
                    setChanged();
                }
            };
    // Owned like a cabinet; machines of another owner are not counted.
    private final com.example.datacenter.wallet.MachineOwner owner =
            new com.example.datacenter.wallet.MachineOwner();

    @Override
    public com.example.datacenter.wallet.MachineOwner getOwner() {
        return owner;
    }

    /** The output — see {@link #output}. */
    public net.neoforged.neoforge.items.ItemStackHandler getOutput() {
        return output;
    }

    // Whether defective parts offered to the depot are collected into the output.
    private boolean collectDefective = true;

    // ---- sweep state: a periodic walk of the room ----
    private TechnicianRoom.Walk walk;
    private List<BlockPos> toCount;
    private int countIndex;
    private Map<Model, Integer> counting;
    private long nextScanTick;
    private long nextOpenScan;
    private boolean stagger;
    private boolean viewDirty = true;
    // Set when a stock entry may have emptied; the empty entries are removed on the next sync.
    private boolean needsCompact;

    // ---- outputs ----
    private int signal;

    // Client-side copy of the bins, filled from the update tag.
    private List<BinView> view = List.of();

    public PartsDepotBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PARTS_DEPOT.get(), pos, state);
    }

    // ---------------------------------------------------------------- defective collection ----

    public boolean collectsDefective() {
        return collectDefective;
    }

    public void setCollectDefective(boolean collect) {
        if (collectDefective != collect) {
            collectDefective = collect;
            markChanged();
        }
    }

    // ---------------------------------------------------------------- redstone ----

    public int signal() {
        return signal;
    }

    // ---------------------------------------------------------------- state, as the client sees it ----

    /** 0-100: how much of the tracked stock target is on the shelf. */
    public int stockPercent() {
        long want = 0, held = 0;
        for (var bin : bins.values()) {
            int eff = effectiveTarget(bin);
            want += eff;
            held += Math.min(eff, bin.count);
        }
        // Held stock is capped per bin at its target, so a surplus in one bin never covers
        // another's shortfall. With 10 wanted and 7 held this gives 70. The sums are long so that
        // 100 * held cannot overflow.
        return want <= 0 ? 0 : (int) (100 * held / want);
    }

    /** The bins for the screen: on the client the synced view, on the server built from the bins. */
    public List<BinView> view() {
        if (level != null && level.isClientSide) return view;
        List<BinView> server = new ArrayList<>(bins.size());
        for (var bin : bins.values()) server.add(new BinView(bin.item, bin.count, effectiveTarget(bin),
                bin.target == AUTO, bin.installed, bin.model.partId()));
        return server;
    }

    // ---------------------------------------------------------------- bin model ----

    /** What a bin is held to — the hand-set level, or {@link Config#PARTS_DEPOT_AUTO_STOCK_PERCENT}
        of what is installed, capped by the config; an outstanding order raises it further. */
    private static int effectiveTarget(Bin bin) {
        int cap = Config.PARTS_DEPOT_MAX_STOCK.get();
        // An outstanding order is a floor.
        return Math.max(ownTarget(bin, cap), Math.min(bin.ordered, cap));
    }

    private static int ownTarget(Bin bin, int cap) {
        if (bin.target >= 0) return Math.min(bin.target, cap);
        if (bin.installed <= 0) return 0;
        int pct = Config.PARTS_DEPOT_AUTO_STOCK_PERCENT.get();
        // Any installed part keeps at least one in stock, even at a percent of 0. With 7 installed
        // and 25 percent this gives ceil(1.75) = 2, then the cap applies.
        return Math.min(cap, Math.max(1, (int) Math.ceil(bin.installed * pct / 100.0)));
    }

    /** Set the ordered quantity for an item's bin. The order raises the bin's effective target until
        it lapses; a count of 0 or less clears it. */
    public void request(Item item, int count) {
        request(Model.of(item), count);
    }

    /** The variant overload. A count of 0 or less clears the order. */
    public void request(Model model, int count) {
        var bin = bins.get(model);
        if (count <= 0) {
            if (bin != null && bin.ordered > 0) {
                bin.ordered = 0;
                // Clearing the order may leave the bin idle, so it is pruned right away.
                dropIdleBins();
                markChanged();
            }
            return;
        }
        boolean fresh = false;
        if (bin == null) {
            // An ordered part gets a bin even when none is installed.
            bin = new Bin(model);
            bins.put(model, bin);
            sortBins();
            fresh = true;
        }
        // A change is only marked when the bin is new or the quantity differs. A repeated
        // identical request just renews the deadline.
        fresh |= (bin.ordered != count);
        bin.ordered = count;
        // Re-ordering renews the deadline; without a level the order does not lapse.
        bin.orderedUntil = level == null ? Long.MAX_VALUE : level.getGameTime() + ORDER_TICKS;
        if (fresh) markChanged();
    }

    public int count(Item item) {
        return count(Model.of(item));
    }

    public int count(Model model) {
        var bin = bins.get(model);
        return bin == null ? 0 : bin.count;
    }

    public int target(Item item) {
        return target(Model.of(item));
    }

    public int target(Model model) {
        var bin = bins.get(model);
        return bin == null ? 0 : effectiveTarget(bin);
    }

    public boolean hasBin(Item item) {
        return hasBin(Model.of(item));
    }

    public boolean hasBin(Model model) {
        return bins.containsKey(model);
    }

    /** Set a bin's target: a negative value returns it to {@link #AUTO}, anything else (clamped to the
        config cap) makes it a manual override. @return whether a bin for the model exists. */
    public boolean setTarget(Item item, int target) {
        return setTarget(Model.of(item), target);
    }

    public boolean setTarget(Model model, int target) {
        var bin = bins.get(model);
        if (bin == null) return false;
        // A negative value returns the bin to AUTO, and any other value is capped at the
        // configured maximum.
        bin.target = target < 0 ? AUTO : Math.min(target, Config.PARTS_DEPOT_MAX_STOCK.get());
        dropIdleBins();
        markChanged();
        return true;
    }

    /** Adjust a bin's target by a step (the screen's -/+), resolving AUTO from the installed count.
        @return whether a bin for the model exists. */
    public boolean adjustTarget(Item item, int delta) {
        return adjustTarget(Model.of(item), delta);
    }

    public boolean adjustTarget(Model model, int delta) {
        var bin = bins.get(model);
        // An AUTO target is first resolved to its current scaled value, so a bin at auto 3 stepped
        // by +1 becomes a manual 4. The floor of 0 means stepping down never returns a bin to
        // AUTO. The order is ignored here.
        return bin != null && setTarget(model, Math.max(0, ownTarget(bin, Config.PARTS_DEPOT_MAX_STOCK.get()) + delta));
    }

    /** How many of this stack the depot would take into stock: only new, non-defective parts of a
        tracked model, up to what the bin is missing. */
    public int room(ItemStack part) {
        if (part.isEmpty()) return 0;
        // Client side: answer from the synced view.
        if (level != null && level.isClientSide) {
            // The client answers from the synced view, which marks defective parts but carries
            // none of the other checks.
            for (BinView bin : view)
                if (bin.model().equals(Model.of(part)))
                    return ComponentCondition.isDefective(part) ? 0 : bin.missing();
            return 0;
        }
        var bin = bins.get(Model.of(part));
        // Only new units of a tracked model that are neither defective, doomed nor dead are taken.
        if (bin == null
                || ComponentCondition.isDefective(part)
                || PartReplacement.isDoomed(part)
                || com.example.datacenter.staff.Repair.isDeadUnit(part)
                // a used part never stocks
                || !com.example.datacenter.staff.Repair.isNewUnit(part))
            return 0;
        return Math.max(0, effectiveTarget(bin) - bin.count);
    }

    public ItemStack insert(ItemStack part, boolean simulate) {
        // With a stack of 10 and room for 4, this stores 4 and returns 6. When nothing fits, the
        // same stack instance is returned.
        int take = Math.min(room(part), part.getCount());
        if (take <= 0) return part;
        if (!simulate) store(part.copyWithCount(take));
        return part.copyWithCount(part.getCount() - take);
    }

    /** Merge a fresh stack into the stock: top up existing stacks of the same item first,
        then open a new one. */
    private void store(ItemStack part) {
        for (ItemStack held : stock) {
            if (held.isEmpty() || held.getCount() >= held.getMaxStackSize()) continue;
            // Stock stacks merge only when their components match exactly. A bin, by contrast,
            // sums every stack of its model.
            if (!ItemStack.isSameItemSameComponents(held, part)) continue;
            int moved = Math.min(part.getCount(), held.getMaxStackSize() - held.getCount());
            held.grow(moved);
            part.shrink(moved);
            if (part.isEmpty()) break;
        }
        // The stack passed in is a copy made by insert, so it can go into the list directly.
        if (!part.isEmpty()) stock.add(part);
        markChanged();
    }

    /** Take exactly one part of the model out of stock, or EMPTY if none is held. */
    public ItemStack takeOne(Item item) {
        return takeOne(Model.of(item));
    }

    public ItemStack takeOne(Model model) {
        for (ItemStack held : stock) {
            if (!held.isEmpty() && Model.of(held).equals(model)) {
                // The split may leave an empty entry in the list. It stays until the next sync, so
                // the stock list keeps its length and slot numbers handed out by the technician
                // view remain valid in the meantime.
                ItemStack one = held.split(1);
                needsCompact = true;
                dropIdleBins();
                markChanged();
                return one;
            }
        }
        return ItemStack.EMPTY;
    }

    /** Hand a defective part to the output when collection is on; otherwise return it untouched. */
    public ItemStack offerDefective(ItemStack part) {
        return collectDefective ? offerOutput(part) : part;
    }

    /** Put a stack into the output; returns what did not fit. */
    public ItemStack offerOutput(ItemStack part) {
        return net.neoforged.neoforge.items.ItemHandlerHelper.insertItemStacked(output, part, false);
    }

    public List<ItemStack> contents() {
        List<ItemStack> all = new ArrayList<>();
        stock.forEach(held -> { if (!held.isEmpty()) all.add(held); });
        for (int i = 0; i < output.getSlots(); i++) {
            if (!output.getStackInSlot(i).isEmpty()) all.add(output.getStackInSlot(i));
        }
        return all;
    }

    // ---------------------------------------------------------------- bookkeeping ----

    /** Derive per-model stock counts and the output signal from the stock. */
    private void recount() {
        for (var bin : bins.values()) bin.count = 0;
        for (ItemStack held : stock) {
            if (held.isEmpty()) continue;
            // Stock of a model with no bin gets a fresh AUTO bin here, so nothing held goes
            // uncounted. Such a bin survives pruning only while its count stays above zero.
            bins.computeIfAbsent(Model.of(held), Bin::new).count += held.getCount();
        }
        int want = 0, missing = 0;
        for (var bin : bins.values()) {
            int eff = effectiveTarget(bin);
            want += eff;
            missing += Math.max(0, eff - bin.count);
        }
        // Analog signal (0-15): how much of the target is missing — a full shelf reads 0,
        // as does a depot with nothing tracked.
        signal = (missing <= 0 || want <= 0) ? 0 : Math.max(1, Math.min(15, (int) Math.ceil(15.0 * missing / want)));
    }

    /** Prune bins that serve nothing: nothing installed, nothing in stock, target on AUTO
        and no outstanding order. */
    private void dropIdleBins() {
        // Counts are refreshed first, so a bin whose stock has just run out is pruned in the same
        // call.
        recount();
        bins.values().removeIf(bin -> bin.installed <= 0
                && bin.count <= 0 && bin.target == AUTO && bin.ordered <= 0);
    }

    private void markChanged() {
        // The view is marked dirty as well, so the next sync tick sends the change.
        recount(); // the signal and the view must never lag the stock
        setChanged();
        viewDirty = true;
    }

    // ---------------------------------------------------------------- the technician lane ---

    private final net.neoforged.neoforge.items.IItemHandlerModifiable technicianView =
            new net.neoforged.neoforge.items.IItemHandlerModifiable() {
                @Override
                public int getSlots() {
                    return stock.size();
                }

                @Override
                public net.minecraft.world.item.ItemStack getStackInSlot(int slot) {
                    return slot >= 0 && slot < stock.size() ? stock.get(slot) : net.minecraft.world.item.ItemStack.EMPTY;
                }

                // Nothing is inserted through this view.
                public net.minecraft.world.item.ItemStack insertItem(int slot,
                        net.minecraft.world.item.ItemStack stack, boolean simulate) {
                    // The stack is returned whole, so every insert through this view is refused.
                    return stack;
                }

                @Override
                public net.minecraft.world.item.ItemStack extractItem(int slot, int amount, boolean simulate) {
                    net.minecraft.world.item.ItemStack held = getStackInSlot(slot);
                    if (held.isEmpty() || amount <= 0) return net.minecraft.world.item.ItemStack.EMPTY;
                    int take = Math.min(amount, held.getCount());
                    if (simulate) return held.copyWithCount(take);
                    net.minecraft.world.item.ItemStack taken = held.split(take);
                    // Removal waits for the next sync so the slot numbers of the other entries do
                    // not shift between calls.
                    needsCompact = true; // the split can empty this entry; it is removed on the next sync
                    markChanged();
                    return taken;
                }

                public int getSlotLimit(int slot) {
                    return 64;
                }

                public boolean isItemValid(int slot, net.minecraft.world.item.ItemStack stack) {
                    return false;
                }

                @Override
                public void setStackInSlot(int slot, net.minecraft.world.item.ItemStack stack) {
                    if (slot < 0 || slot >= stock.size()) return;
                    // The stack replaces the entry directly, without a merge or a check of its
                    // model.
                    stock.set(slot, stack);
                    needsCompact = true;
                    markChanged();
                }
            };

    public net.neoforged.neoforge.items.IItemHandlerModifiable getTechnicianView() {
        return technicianView;
    }

    // ---------------------------------------------------------------- automation (pipes) -------------------------------------------------

    /** Slots 0..OUTPUT_SLOTS-1 expose the output for extraction; slot OUTPUT_SLOTS accepts parts
        into stock. */
    private final net.neoforged.neoforge.items.IItemHandler automation =
            new net.neoforged.neoforge.items.IItemHandler() {
                @Override
                public int getSlots() {
                    return OUTPUT_SLOTS + 1;
                }

                @Override
                public net.minecraft.world.item.ItemStack getStackInSlot(int slot) {
                    // The insert slot always reads empty, so pipes see room there, while
                    // isItemValid decides what is actually accepted.
                    return slot >= 0 && slot < OUTPUT_SLOTS ? output.getStackInSlot(slot)
                            : net.minecraft.world.item.ItemStack.EMPTY;
                }

                public net.minecraft.world.item.ItemStack insertItem(int slot,
                        net.minecraft.world.item.ItemStack stack, boolean simulate) {
                    // Only the last slot accepts, and it goes through insert, so the stocking
                    // rules of room apply.
                    return slot == OUTPUT_SLOTS ? insert(stack, simulate) : stack;
                }

                public net.minecraft.world.item.ItemStack extractItem(int slot, int amount, boolean simulate) {
                    return slot >= 0 && slot < OUTPUT_SLOTS ? output.extractItem(slot, amount, simulate)
                            : net.minecraft.world.item.ItemStack.EMPTY;
                }

                public int getSlotLimit(int slot) {
                    return 64;
                }

                public boolean isItemValid(int slot, net.minecraft.world.item.ItemStack stack) {
                    return slot == OUTPUT_SLOTS && room(stack) > 0;
                }
            };

    public net.neoforged.neoforge.items.IItemHandler getAutomation() {
        return automation;
    }

    // ---------------------------------------------------------------- server tick ----

    public static void serverTick(Level level, BlockPos pos, BlockState state, PartsDepotBlockEntity be) {
        if (level instanceof ServerLevel server) be.tick(server);
    }

    public void tick(ServerLevel level) {
        long now = level.getGameTime();
        if (stagger) { // after loading, spread the first scan by position
            stagger = false;
            // floorMod keeps the offset non-negative for negative hash codes, so the first scan
            // lands 1 to 600 ticks after loading.
            nextScanTick = now + 1 + Math.floorMod(worldPosition.hashCode(), SCAN_INTERVAL);
        }
        // Each tick runs only one phase: walking the room, then counting machines, then waiting
        // for the next scan.
        if (walk != null) {
            if (walk.step(level, CELLS_PER_TICK)) {
                toCount = walk.machines();
                walk = null;
                countIndex = 0;
                counting = new HashMap<>();
            }
        } else if (toCount != null) {
            // Count a limited number of machines per tick.
            for (int n = 0; n < MACHINES_PER_TICK && countIndex < toCount.size(); n++)
                countMachine(level, toCount.get(countIndex++));
            if (countIndex >= toCount.size()) applyCounts();
        } else if (now >= nextScanTick) {
            nextScanTick = now + SCAN_INTERVAL;
            walk = new TechnicianRoom.Walk(level, startCell(level), worldPosition);
        }
        // Pending changes are synced every SYNC_INTERVAL ticks.
        if (now % SYNC_INTERVAL == 0L && (viewDirty || needsCompact)) sync(level);
    }

    /** Opening a depot with no bins scans the room right away, at most once per OPEN_SCAN_INTERVAL. */
    public void scanOnOpen(ServerLevel level) {
        long now = level.getGameTime();
        // Only a depot with no bins scans on open, and only once per OPEN_SCAN_INTERVAL ticks.
        if (bins.isEmpty() && now >= nextOpenScan) {
            nextOpenScan = now + OPEN_SCAN_INTERVAL;
            scanNow(level);
        }
    }

    /** Scan the whole room in one go, apply the counts and sync. */
    public void scanNow(ServerLevel level) {
        counting = new HashMap<>();
        for (BlockPos machine : TechnicianRoom.machines(level, startCell(level), worldPosition))
            countMachine(level, machine);
        // Any walk or count in progress is discarded. applyCounts also clears toCount.
        walk = null;
        applyCounts();
        nextScanTick = level.getGameTime() + SCAN_INTERVAL;
        sync(level);
    }

    private void sync(ServerLevel level) {
        if (needsCompact) compact(); // remove emptied entries before the view goes out
        viewDirty = false;
        // Flag 2 sends the block update to clients, which then receive getUpdateTag.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        // This tells comparators to reread the signal after recount.
        level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
    }

    /** The walk's origin cell: the room cell in front, else any open room cell touching this depot,
        else the front cell anyway. */
    private BlockPos startCell(Level level) {
        BlockState state = getBlockState();
        net.minecraft.core.Direction front = state.hasProperty(PartsDepotBlock.FACING)
                ? state.getValue(PartsDepotBlock.FACING) : net.minecraft.core.Direction.NORTH;
        if (TechnicianRoom.open(level, worldPosition.relative(front)))
            return worldPosition.relative(front);
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values())
            if (TechnicianRoom.open(level, worldPosition.relative(d)))
                return worldPosition.relative(d);
        return worldPosition.relative(front);
    }

    // ---------------------------------------------------------------- the component measure ----

    /** Count the parts of one machine: a prebuilt machine counts as its own item, a blade cabinet
        counts the replaceable parts, mainboard and risers of each server in its bays. */
    private void countMachine(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) return;
        BlockEntity machine = level.getBlockEntity(pos);
        // Anything that is not a blade cabinet is skipped here, so a prebuilt machine is only
        // counted when it is also a blade cabinet.
        if (!(machine instanceof com.example.datacenter.rack.BladeCabinet cabinet)) return;
        // Machines of another owner are not counted.
        if (foreign(level, machine)) return;
        // A prebuilt machine counts as itself at qty 1.
        if (machine instanceof com.example.datacenter.machine.PrebuiltMachine prebuilt) {
            counting.merge(Model.of(prebuilt.deviceItem()), 1, Integer::sum);
            return;
        }
        net.minecraft.core.NonNullList<ItemStack> parts =
                net.minecraft.core.NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        // Bounded by the inventory size as well, so a bay count larger than the inventory cannot
        // index past it.
        int bays = Math.min(cabinet.getBayCount(), cabinet.getInventory().getSlots());
        for (int bay = 0; bay < bays; bay++) {
            ItemStack card = cabinet.getInventory().getStackInSlot(bay);
            var contents = card.isEmpty() ? null
                    : card.get(net.minecraft.core.component.DataComponents.CONTAINER);
            if (contents == null) continue;
            // The list is cleared for every card so that parts of the previous card cannot remain
            // in slots this card leaves empty.
            for (int i = 0; i < parts.size(); i++) parts.set(i, ItemStack.EMPTY);
            contents.copyInto(parts);
            // A card whose slot 0 does not resolve to a mainboard spec contributes nothing, not
            // even its risers.
            if (!(com.example.datacenter.catalog.PartPacks.spec(parts.get(0))
                    instanceof com.example.datacenter.component.MainboardSpec spec)) continue;
            // Parts in the mainboard's replaceable roles.
            for (int role : PartReplacement.replaceableRoles(spec)) {
                ItemStack part = parts.get(role);
                if (!part.isEmpty())
                    counting.merge(Model.of(part), part.getCount(), Integer::sum);
            }
            // The mainboard itself (slot 0).
            ItemStack mainboard = parts.get(0);
            if (!mainboard.isEmpty())
                counting.merge(Model.of(mainboard), mainboard.getCount(), Integer::sum);
            // The four risers in slots 67-70.
            for (int riser = 0; riser < 4; riser++) {
                ItemStack r = parts.get(ServerLayout.riserSlot(riser));
                if (!r.isEmpty()) counting.merge(Model.of(r), r.getCount(), Integer::sum);
            }
        }
    }

    private boolean foreign(ServerLevel level, BlockEntity machine) {
        // A depot without an owner counts every machine, and so does any machine without an owner.
        // Only two owners whose keys differ make a machine foreign.
        return owner.id() != null && machine instanceof com.example.datacenter.wallet.OwnedMachine tenant
                && tenant.getOwner().id() != null
                && !java.util.Objects.equals(tenant.getOwner().key(level), owner.key(level));
    }

    /** Apply a finished count: refresh installed counts, add bins for newly seen parts and
        drop lapsed orders and idle bins. */
    private void applyCounts() {
        boolean changed = false;
        // An order past its deadline is struck off.
        long now = level == null ? 0 : level.getGameTime();
        for (var bin : bins.values()) {
            if (bin.ordered > 0 && now > bin.orderedUntil) {
                bin.ordered = 0;
                changed = true;
            }
            // Bins not seen in this count drop to 0 installed, which may leave them idle for the
            // prune below.
            int fresh = counting.getOrDefault(bin.model, 0);
            changed |= (fresh != bin.installed);
            bin.installed = fresh;
        }
        // Installed parts without a bin get one.
        for (var entry : counting.entrySet()) {
            if (!bins.containsKey(entry.getKey())) {
                var bin = new Bin(entry.getKey());
                bin.installed = entry.getValue();
                bins.put(entry.getKey(), bin);
                changed = true;
            }
        }
        // Clearing these returns the tick to its idle phase until the next scan is due.
        toCount = null;
        counting = null;
        // Pruning is detected by the change in size, so that dropped bins also trigger a sort and
        // a resync.
        int before = bins.size();
        dropIdleBins();
        changed |= bins.size() != before;
        if (changed) {
            sortBins();
            markChanged();
        }
    }

    /**
     * Insertion order of the LinkedHashMap is the screen order: by item id, then by part id after
     * a "|". Bare items sort before their variants.
     */
    private void sortBins() {
        List<Bin> sorted = new ArrayList<>(bins.values());
        sorted.sort(java.util.Comparator.comparing(b -> b.model.sortKey()));
        bins.clear();
        for (Bin b : sorted) bins.put(b.model, b);
    }

    private void compact() {
        stock.removeIf(ItemStack::isEmpty);
        needsCompact = false;
    }

    // ---------------------------------------------------------------- menu ----

    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new PartsDepotMenu(containerId, playerInventory, this);
    }

    // ---------------------------------------------------------------- persistence ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag bins = new ListTag();
        for (var bin : this.bins.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", BuiltInRegistries.ITEM.getKey(bin.item).toString());
            if (bin.model.partId() != null) entry.putString("part", bin.model.partId().toString());
            // Per bin only the target and the installed count are written. The stock count is
            // rebuilt from the stock list on load.
            entry.putInt("target", bin.target);
            entry.putInt("installed", bin.installed);
            bins.add(entry);
        }
        tag.put("bins", bins);
        ListTag stock = new ListTag();
        for (ItemStack held : this.stock) if (!held.isEmpty()) stock.add(held.save(registries));
        tag.put("stock", stock);
        tag.put("output", output.serializeNBT(registries));
        tag.putBoolean("collect", collectDefective);
        owner.save(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The synced view, present in update tags.
        if (tag.contains("view", Tag.TAG_LIST)) {
            List<BinView> loaded = new ArrayList<>();
            ListTag list = tag.getList("view", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                Item item = itemOf(entry.getString("id"));
                if (item != null) loaded.add(new BinView(item, entry.getInt("count"),
                        entry.getInt("target"), entry.getBoolean("auto"), entry.getInt("installed"),
                        partOf(entry)));
            }
            view = loaded;
        }
        if (tag.contains("bins", Tag.TAG_LIST)) {
            bins.clear();
            ListTag list = tag.getList("bins", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                Item item = itemOf(entry.getString("id"));
                if (item != null) {
                    var bin = new Bin(new Model(item, partOf(entry)));
                    // A missing target means AUTO.
                    bin.target = entry.contains("target") ? Math.max(AUTO, entry.getInt("target")) : AUTO;
                    bin.installed = Math.max(0, entry.getInt("installed"));
                    bins.put(bin.model, bin);
                }
            }
        }
        if (tag.contains("stock", Tag.TAG_LIST)) {
            stock.clear();
            ListTag list = tag.getList("stock", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++)
                ItemStack.parse(registries, list.getCompound(i))
                        .filter(held -> !held.isEmpty())
                        .ifPresent(stock::add);
        }
        if (tag.contains("output")) {
            output.deserializeNBT(registries, tag.getCompound("output"));
            // The handler is resized when a saved output has a different slot count.
            if (output.getSlots() != OUTPUT_SLOTS) output.setSize(OUTPUT_SLOTS);
        }
        if (tag.contains("collect")) collectDefective = tag.getBoolean("collect");
        owner.load(tag);
        // A loaded depot staggers its first scan.
        if (tag.contains("bins") || tag.contains("stock")) {
            stagger = true;
            recount();
            viewDirty = true;
        }
    }

    /** The entry's part id, when it has one. */
    private static ResourceLocation partOf(CompoundTag entry) {
        return entry.contains("part", Tag.TAG_STRING)
                ? ResourceLocation.tryParse(entry.getString("part")) : null;
    }

    /** Resolve a saved item id; unknown or invalid ids give null. */
    private static Item itemOf(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        Item item = key == null ? net.minecraft.world.item.Items.AIR : BuiltInRegistries.ITEM.get(key);
        // An unknown key resolves to air in the item registry, which is treated the same as an
        // invalid id.
        return item == net.minecraft.world.item.Items.AIR ? null : item;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        // On the server view() builds the list from the bins, so the client receives the effective
        // targets.
        for (var bin : view()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", BuiltInRegistries.ITEM.getKey(bin.item()).toString());
            if (bin.partId() != null) entry.putString("part", bin.partId().toString());
            entry.putInt("count", bin.count());
            entry.putInt("target", bin.target());
            entry.putBoolean("auto", bin.auto());
            entry.putInt("installed", bin.installed());
            list.add(entry);
        }
        tag.put("view", list);
        tag.putBoolean("collect", collectDefective);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet takes its data from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
