/*
 * Runs the bench's work on the server tick. A salvageable part in slot 0 advances a progress
 * counter; at SALVAGE_TICKS the yields rolled for one part are test-packed into copies of the nine
 * output slots, then written for real, and one part is taken. Progress is saved with the inventory
 * and exposed as two ContainerData values that the menu syncs for its arrow.
 */
package com.example.datacenter.lifecycle;

import com.example.datacenter.registry.ModBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Salvage Bench: takes a rack component from its input slot and, after
 * {@link #SALVAGE_TICKS}, breaks it into materials ({@link SalvageYields}) in its output slots.
 * A part waits while its yield would not fit.
 */
public class SalvageBenchBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Slot 0 is the input and slots 1 to 9 are the outputs; store and the menu both address
     * outputs as 1 + i.
     */
    public static final int INPUT_SLOT = 0;
    public static final int OUTPUT_SLOTS = 9;
    public static final int SLOTS = 1 + OUTPUT_SLOTS;
    /** Ticks to salvage one part. */
    public static final int SALVAGE_TICKS = 40;

    private final ItemStackHandler inventory = new ItemStackHandler(SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Automation and players may only put salvageable parts into the input.
            return slot == INPUT_SLOT && SalvageYields.isSalvageable(stack);
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    /**
     * Ticks spent on the current part, from 0 to SALVAGE_TICKS; it stays at the top while the
     * output is full.
     */
    private int progress;

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            // Index 0 is the live count and any other index is the fixed total; the menu divides
            // the two.
            return index == 0 ? progress : SALVAGE_TICKS;
        }

        @Override
        public void set(int index, int value) {
            if (index == 0) progress = value;
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    public SalvageBenchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SALVAGE_BENCH.get(), pos, state);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public ContainerData getDataAccess() {
        return data;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, SalvageBenchBlockEntity bench) {
        if (level.isClientSide) return;
        ItemStack input = bench.inventory.getStackInSlot(INPUT_SLOT);
        if (!SalvageYields.isSalvageable(input)) {
            // Only resets when needed, so an empty bench does not mark itself changed on every
            // tick.
            if (bench.progress != 0) {
                bench.progress = 0;
                bench.setChanged();
            }
            return;
        }
        // Incremented before the test: from 0, ticks 1 to 39 return here and the 40th goes on to
        // salvage.
        if (++bench.progress < SALVAGE_TICKS) return;
        // One copy is salvaged even when the slot holds a stack, so each cycle consumes exactly
        // one part.
        List<ItemStack> yields = SalvageYields.yieldsFor(input.copyWithCount(1), level.getRandom());
        // The yields are rolled once and reused for the real store, so the simulated fit and the
        // stored result match.
        if (!bench.store(yields, true)) {
            // Full output: hold at the end until there is room.
            bench.progress = SALVAGE_TICKS;
            return;
        }
        bench.store(yields, false);
        // The part is removed only after every yield has been placed; the next part starts again
        // from zero.
        bench.inventory.extractItem(INPUT_SLOT, 1, false);
        bench.progress = 0;
        bench.setChanged();
    }

    /** Puts every stack into the output slots; with {@code simulate} only checks that all fit. */
    private boolean store(List<ItemStack> yields, boolean simulate) {
        // Packing works on copies, so a failed fit leaves the real slots untouched, and later
        // yields see the room taken by earlier ones.
        ItemStack[] out = new ItemStack[OUTPUT_SLOTS];
        for (int i = 0; i < OUTPUT_SLOTS; i++) out[i] = inventory.getStackInSlot(1 + i).copy();
        for (ItemStack stack : yields) {
            ItemStack rest = stack.copy();
            for (int i = 0; i < OUTPUT_SLOTS && !rest.isEmpty(); i++) {
                if (out[i].isEmpty()) {
                    // An empty slot takes at most one full stack: 70 of a 64-max item puts 64 here
                    // and carries 6 on.
                    int n = Math.min(rest.getCount(), rest.getMaxStackSize());
                    out[i] = rest.split(n);
                } else if (ItemStack.isSameItemSameComponents(out[i], rest)) {
                    // A matching stack only grows to its maximum; a full one gives n = 0 and the
                    // rest moves on.
                    int n = Math.min(rest.getCount(), out[i].getMaxStackSize() - out[i].getCount());
                    out[i].grow(n);
                    rest.shrink(n);
                }
            }
            // Any leftover for a single yield fails the whole store, so nothing is written.
            if (!rest.isEmpty()) return false;
        }
        if (!simulate) {
            // All nine slots are rewritten, each firing onContentsChanged and so setChanged.
            for (int i = 0; i < OUTPUT_SLOTS; i++) inventory.setStackInSlot(1 + i, out[i]);
        }
        return true;
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInventory, Player player) {
        return new SalvageBenchMenu(id, playerInventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", inventory.serializeNBT(registries));
        tag.putInt("progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("inventory")) inventory.deserializeNBT(registries, tag.getCompound("inventory"));
        // getInt gives 0 when the key is missing, so a save without progress starts the part over.
        progress = tag.getInt("progress");
    }
}
