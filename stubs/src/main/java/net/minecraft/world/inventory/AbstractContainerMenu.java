// Stand-in for Minecraft's AbstractContainerMenu: slots, synced data and the click rules of an open menu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final NonNullList<ItemStack> lastSlots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<Integer> remoteData = new ArrayList<>();
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private int stateId;
    @Nullable
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.canInteractWithBlock(pos, 4.0), true);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        remoteData.add(0);
        return dataSlot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public int getDataCount() {
        return dataSlots.size();
    }

    // ---- sync ----

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem().copy();
            lastSlots.set(i, stack);
            items.add(stack);
        }
        remoteCarried = carried.copy();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < dataSlots.size(); i++) {
            data[i] = dataSlots.get(i).get();
            remoteData.set(i, data[i]);
        }
        if (synchronizer != null) synchronizer.sendInitialData(this, items, remoteCarried.copy(), data);
    }

    /** Sends every slot, the carried stack and every data value that changed since the last call. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), current)) {
                ItemStack copy = current.copy();
                lastSlots.set(i, copy);
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, copy.copy());
            }
        }
        if (!ItemStack.matches(carried, remoteCarried)) {
            remoteCarried = carried.copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, remoteCarried.copy());
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int value = dataSlots.get(i).get();
            if (remoteData.get(i) != value) {
                remoteData.set(i, value);
                if (synchronizer != null) synchronizer.sendDataChange(this, i, value);
            }
        }
    }

    public void setItem(int slot, int stateId, ItemStack stack) {
        getSlot(slot).set(stack);
        this.stateId = stateId;
    }

    public void setData(int index, int value) {
        dataSlots.get(index).set(value);
    }

    public int getStateId() {
        return stateId;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    // ---- clicks ----

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        doClick(slotId, button, clickType, player);
    }

    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        Inventory inventory = player.getInventory();
        switch (clickType) {
            case PICKUP -> {
                if (slotId == SLOT_CLICKED_OUTSIDE) {
                    if (!carried.isEmpty()) {
                        player.drop(button == 0 ? carried : carried.split(1), true);
                        if (button == 0) carried = ItemStack.EMPTY;
                    }
                    return;
                }
                if (slotId < 0) return;
                // Unlike Minecraft, items get no chance to handle the click themselves, as bundles
                // do, before the slot rules below.
                Slot slot = slots.get(slotId);
                ItemStack here = slot.getItem();
                if (here.isEmpty()) {
                    if (!carried.isEmpty()) {
                        int amount = button == 0 ? carried.getCount() : 1;
                        carried = slot.safeInsert(carried, amount);
                    }
                } else if (slot.mayPickup(player)) {
                    if (carried.isEmpty()) {
                        int amount = button == 0 ? here.getCount() : (here.getCount() + 1) / 2;
                        slot.tryRemove(amount, Integer.MAX_VALUE, player).ifPresent(taken -> {
                            carried = taken;
                            slot.onTake(player, taken);
                        });
                    } else if (slot.mayPlace(carried)) {
                        if (ItemStack.isSameItemSameComponents(here, carried)) {
                            carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                        } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                            ItemStack old = here;
                            slot.set(carried);
                            carried = old;
                            slot.onTake(player, old);
                        }
                    } else if (ItemStack.isSameItemSameComponents(here, carried)) {
                        slot.tryRemove(here.getCount(), carried.getMaxStackSize() - carried.getCount(), player)
                                .ifPresent(taken -> {
                                    carried.grow(taken.getCount());
                                    slot.onTake(player, taken);
                                });
                    }
                }
                slot.setChanged();
            }
            case QUICK_MOVE -> {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            }
            case SWAP -> {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                ItemStack fromInventory = inventory.getItem(button);
                ItemStack here = slot.getItem();
                if (fromInventory.isEmpty() && here.isEmpty()) return;
                if (fromInventory.isEmpty()) {
                    if (slot.mayPickup(player)) {
                        inventory.setItem(button, here);
                        slot.set(ItemStack.EMPTY);
                        slot.onTake(player, here);
                    }
                } else if (here.isEmpty()) {
                    if (slot.mayPlace(fromInventory)) {
                        int max = slot.getMaxStackSize(fromInventory);
                        slot.setByPlayer(fromInventory.split(Math.min(max, fromInventory.getCount())));
                        if (fromInventory.isEmpty()) inventory.setItem(button, ItemStack.EMPTY);
                    }
                } else if (slot.mayPickup(player) && slot.mayPlace(fromInventory)
                        && fromInventory.getCount() <= slot.getMaxStackSize(fromInventory)) {
                    // Reached only when the whole inventory stack fits. Minecraft also swaps an
                    // oversized stack by placing the slot's maximum and adding the old item to the
                    // inventory, or dropping it.
                    slot.set(fromInventory);
                    inventory.setItem(button, here);
                    slot.onTake(player, here);
                }
            }
            case THROW -> {
                if (slotId < 0 || !carried.isEmpty()) return;
                Slot slot = slots.get(slotId);
                int amount = button == 0 ? 1 : slot.getItem().getCount();
                ItemStack taken = slot.safeTake(amount, Integer.MAX_VALUE, player);
                if (!taken.isEmpty()) player.drop(taken, true);
            }
            case PICKUP_ALL -> {
                if (slotId < 0 || carried.isEmpty()) return;
                // One forward pass that also takes from full stacks and does not check the clicked
                // slot. Minecraft requires that slot to be empty or not pickable, runs backwards
                // on right-click, and takes from full stacks only in a second pass.
                for (int i = 0; i < slots.size() && carried.getCount() < carried.getMaxStackSize(); i++) {
                    Slot slot = slots.get(i);
                    if (slot.hasItem() && ItemStack.isSameItemSameComponents(slot.getItem(), carried)
                            && slot.mayPickup(player) && canTakeItemForPickAll(carried, slot)) {
                        ItemStack taken = slot.safeTake(slot.getItem().getCount(),
                                carried.getMaxStackSize() - carried.getCount(), player);
                        carried.grow(taken.getCount());
                    }
                }
            }
            case CLONE, QUICK_CRAFT -> {
                // Creative copies and drag-spreading are not part of the stand-in.
            }
        }
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    /** Called when the menu closes: the carried stack goes back to the player. */
    public void removed(Player player) {
        // Always puts the carried stack back here. Minecraft does so only for a server player who
        // is alive and still connected, and otherwise drops it.
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /**
     * Gives what is left in a menu-owned container back to the player; a player who has left (or
     * is gone) gets it dropped instead.
     */
    protected void clearContainer(Player player, net.minecraft.world.Container container) {
        boolean gone = !player.isAlive() || player instanceof net.minecraft.server.level.ServerPlayer sp
                && sp.server.getPlayerList().getPlayer(sp.getUUID()) == null;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (stack.isEmpty()) continue;
            if (gone) player.drop(stack, false);
            else player.getInventory().placeItemBackInInventory(stack);
        }
    }

    /**
     * Moves the stack into slots {@code start} (inclusive) to {@code end} (exclusive): first onto
     * matching stacks, then into empty slots. Returns whether anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            int i = reverse ? end - 1 : start;
            while (!stack.isEmpty() && (reverse ? i >= start : i < end)) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int total = here.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(here);
                    if (total <= max) {
                        stack.setCount(0);
                        here.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (here.getCount() < max) {
                        stack.shrink(max - here.getCount());
                        here.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            int i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
