package com.example.datacenter.staff;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.rack.BladeCabinet;
import com.example.datacenter.server.ServerCompatibility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import org.jetbrains.annotations.Nullable;

/**
 * A workstation's swap order: every part of the FROM item in the room's cabinets is changed for a
 * part of the TO item. The technician picks TO parts from the bench and cabinets ahead of the
 * work ({@link #survey}) and fits them one per visit ({@link #perform}); a stopped order hands the
 * picked parts back ({@link #release}). While an order runs, upgrades wait.
 */
public class SwapOrder {

    @Nullable private Item from;
    @Nullable private Item to;
    private boolean active;
    /** TO parts taken from the stores for this order and not yet fitted. */
    private final List<ItemStack> picked = new ArrayList<>();

    @Nullable
    public Item getFrom() {
        return from;
    }

    @Nullable
    public Item getTo() {
        return to;
    }

    /** Sets the item to replace; null (an empty cursor) and a running order change nothing. */
    public boolean setFrom(@Nullable Item item) {
        if (item == null || active || item == from) return false;
        from = item;
        return true;
    }

    /** Sets the replacement item; null (an empty cursor) and a running order change nothing. */
    public boolean setTo(@Nullable Item item) {
        if (item == null || active || item == to) return false;
        to = item;
        return true;
    }

    /** Starts the order if both items are set and differ. */
    public boolean start() {
        if (active || from == null || to == null || from == to) return false;
        active = true;
        return true;
    }

    public boolean stop() {
        if (!active) return false;
        active = false;
        return true;
    }

    public boolean isActive() {
        return active;
    }

    /** How many picked parts wait to be fitted. */
    public int pickedCount() {
        int n = 0;
        for (ItemStack stack : picked) n += stack.getCount();
        return n;
    }

    /** Removes and returns the picked parts. */
    List<ItemStack> takePicked() {
        List<ItemStack> out = new ArrayList<>(picked);
        picked.clear();
        return out;
    }

    // ---- the technician's side ----

    /**
     * A picked TO part that fits the target's socket, if the target is a FROM part of the running
     * order: a copy when {@code peek}, else taken from the picked parts. EMPTY when none.
     */
    public static ItemStack newPartFor(TechnicianEntity tech, PartReplacement.Target target, boolean peek) {
        WorkstationBlockEntity ws = tech.workstationEntity();
        if (ws == null || target == null) return ItemStack.EMPTY;
        SwapOrder order = ws.getSwapOrder();
        if (!order.active || target.dead().getItem() != order.from) return ItemStack.EMPTY;
        for (Iterator<ItemStack> it = order.picked.iterator(); it.hasNext(); ) {
            ItemStack stack = it.next();
            if (stack.isEmpty()) {
                it.remove();
                continue;
            }
            if (!ServerCompatibility.isValidFor(target.board(), target.role(), stack)) continue;
            if (peek) return stack.copyWithCount(1);
            ItemStack one = stack.split(1);
            if (stack.isEmpty()) it.remove();
            ws.changedForClient();
            return one;
        }
        return ItemStack.EMPTY;
    }

    /** Whether the order wants a visit at {@code pos}: a FROM part there and a TO part to hand. */
    public static boolean hasWorkAt(ServerLevel level, TechnicianEntity tech, WorkstationBlockEntity ws, BlockPos pos) {
        SwapOrder order = ws.getSwapOrder();
        if (!order.active) return false;
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof BladeCabinet cabinet) || be instanceof com.example.datacenter.machine.PrebuiltMachine
                || TechnicianJobs.foreign(level, tech, be)) return false;
        PartReplacement.Target target = order.findFrom(cabinet);
        return target != null && (!newPartFor(tech, target, true).isEmpty()
                || order.findInStores(TechnicianStores.bench(tech), target) >= 0);
    }

    /** One step of the order at this cabinet: one FROM part changed for a TO part. */
    public static boolean perform(ServerLevel level, TechnicianEntity tech, BlockPos pos, BladeCabinet cabinet) {
        WorkstationBlockEntity ws = tech.workstationEntity();
        if (ws == null) return false;
        SwapOrder order = ws.getSwapOrder();
        if (!order.active) return false;
        PartReplacement.Target target = order.findFrom(cabinet);
        if (target == null) return false;
        if (newPartFor(tech, target, true).isEmpty()) {
            // Nothing picked that fits here: pick one now.
            IItemHandlerModifiable stores = TechnicianStores.bench(tech);
            int slot = order.findInStores(stores, target);
            if (slot < 0) return false;
            ItemStack part = stores.extractItem(slot, 1, false);
            if (part.isEmpty()) return false;
            order.picked.add(part);
        }
        // The picked part is always used first, so the shelf and the shop are not touched.
        PartReplacement.Outcome outcome = PartReplacement.repair(level, tech, pos, cabinet, ws, target, false);
        if (!outcome.repaired()) return false;
        ItemStack fitted = partAt(cabinet, target);
        TechnicianJobs.tell(level, pos, Component.translatable("staff.datacenter.did.swapped",
                tech.getName(), fitted.getHoverName(), level.getBlockState(pos).getBlock().getName())
                .withStyle(ChatFormatting.GRAY));
        ws.changedForClient();
        return true;
    }

    /**
     * Looks over the room: picks as many TO parts from the bench and cabinets as FROM parts remain,
     * and ends the order when none remain. Returns the FROM parts left in the room.
     */
    public static int survey(ServerLevel level, TechnicianEntity tech, WorkstationBlockEntity ws, boolean hasRoomMachines) {
        SwapOrder order = ws.getSwapOrder();
        if (!order.active) return 0;
        int remaining = 0;
        for (BlockPos pos : tech.roomMachines()) {
            if (!level.isLoaded(pos)) continue;
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof BladeCabinet cabinet && !(be instanceof com.example.datacenter.machine.PrebuiltMachine)
                    && !TechnicianJobs.foreign(level, tech, be)) {
                remaining += order.countFrom(cabinet);
            }
        }
        if (remaining == 0) {
            // Only a room that was read can be called done.
            if (hasRoomMachines) {
                order.stop();
                release(level, tech, order);
                ws.changedForClient();
            }
            return 0;
        }
        IItemHandlerModifiable stores = TechnicianStores.bench(tech);
        int want = remaining - order.pickedCount();
        for (int i = 0; i < stores.getSlots() && want > 0; i++) {
            if (stores.getStackInSlot(i).getItem() != order.to) continue;
            ItemStack part = stores.extractItem(i, want, false);
            want -= part.getCount();
            if (!part.isEmpty()) order.picked.add(part);
        }
        ws.changedForClient();
        return remaining;
    }

    /** Hands the picked parts back: to the depots, then the bench; what will not fit drops there. */
    public static int release(ServerLevel level, TechnicianEntity tech, SwapOrder order) {
        WorkstationBlockEntity ws = tech.workstationEntity();
        int returned = 0;
        for (ItemStack stack : order.takePicked()) {
            returned += stack.getCount();
            ItemStack rest = ws == null ? stack : TechnicianStores.returnSpare(level, tech, ws.getShelf(), stack);
            BlockPos at = tech.getWorkstation() != null ? tech.getWorkstation() : tech.blockPosition();
            if (!rest.isEmpty()) Containers.dropItemStack(level, at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5, rest);
        }
        if (ws != null) ws.changedForClient();
        return returned;
    }

    // ---- cabinet scans ----

    /** The first FROM part in the cabinet, or null. */
    @Nullable
    private PartReplacement.Target findFrom(BladeCabinet cabinet) {
        for (int bay = 0; bay < cabinet.getBayCount(); bay++) {
            ItemStack server = cabinet.getInventory().getStackInSlot(bay);
            if (server.isEmpty()) continue;
            ItemContainerContents contents = server.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
            if (contents.getSlots() == 0 || !(PartPacks.spec(contents.getStackInSlot(0)) instanceof MainboardSpec board)) continue;
            for (int role : PartReplacement.replaceableRoles(board)) {
                if (role >= contents.getSlots()) continue;
                ItemStack part = contents.getStackInSlot(role);
                if (!part.isEmpty() && part.getItem() == from) return new PartReplacement.Target(bay, role, part.copy(), board);
            }
        }
        return null;
    }

    private int countFrom(BladeCabinet cabinet) {
        int count = 0;
        for (int bay = 0; bay < cabinet.getBayCount(); bay++) {
            ItemStack server = cabinet.getInventory().getStackInSlot(bay);
            if (server.isEmpty()) continue;
            ItemContainerContents contents = server.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
            if (contents.getSlots() == 0 || !(PartPacks.spec(contents.getStackInSlot(0)) instanceof MainboardSpec board)) continue;
            for (int role : PartReplacement.replaceableRoles(board)) {
                if (role < contents.getSlots() && contents.getStackInSlot(role).getItem() == from) count++;
            }
        }
        return count;
    }

    /** Slot of a TO part in the stores that fits the target's socket, or -1. */
    private int findInStores(IItemHandlerModifiable stores, PartReplacement.Target target) {
        for (int i = 0; i < stores.getSlots(); i++) {
            ItemStack stack = stores.getStackInSlot(i);
            if (stack.getItem() == to && ServerCompatibility.isValidFor(target.board(), target.role(), stack)) return i;
        }
        return -1;
    }

    private static ItemStack partAt(BladeCabinet cabinet, PartReplacement.Target target) {
        ItemStack server = cabinet.getInventory().getStackInSlot(target.bay());
        ItemContainerContents contents = server.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        return target.role() < contents.getSlots() ? contents.getStackInSlot(target.role()) : ItemStack.EMPTY;
    }

    // ---- saving ----

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        if (from != null) tag.putString("from", BuiltInRegistries.ITEM.getKey(from).toString());
        if (to != null) tag.putString("to", BuiltInRegistries.ITEM.getKey(to).toString());
        tag.putBoolean("active", active);
        ListTag list = new ListTag();
        for (ItemStack stack : picked) {
            if (!stack.isEmpty()) list.add(stack.save(registries));
        }
        tag.put("picked", list);
        return tag;
    }

    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        from = item(tag, "from");
        to = item(tag, "to");
        active = tag.getBoolean("active") && from != null && to != null;
        picked.clear();
        for (Tag entry : tag.getList("picked", Tag.TAG_COMPOUND)) {
            ItemStack.parse(registries, entry).ifPresent(picked::add);
        }
    }

    @Nullable
    private static Item item(CompoundTag tag, String key) {
        if (!tag.contains(key)) return null;
        ResourceLocation id = ResourceLocation.tryParse(tag.getString(key));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        return item == null || item == Items.AIR ? null : item;
    }
}
