/*
 * Keeps a 27-slot parts inventory in a block, saves it under the "inventory" tag, and pushes every
 * change to clients as a block update whose data is that same saved tag. Players open it through a
 * menu, while automation gets a wrapper over the same handler that allows taking and clearing but
 * not inserting. All views share the one handler, so a change made through any of them marks the
 * block changed and re-syncs it.
 */
package com.example.datacenter.staff;

import com.example.datacenter.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A cabinet holding parts, with a take-only view for automation via {@link #getTakeOnly()}.
 */
public class PartsCabinetBlockEntity extends BlockEntity implements MenuProvider {
    public static final int SLOTS = 27;

    /**
     * The only copy of the contents; every other accessor here reads or writes through it.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            // The level is null before the block entity is placed in a world, and client-side
            // changes send nothing, so updates only go out from the server.
            if (level != null && !level.isClientSide) {
                // Sync the shelf contents to clients.
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }
    };

    public PartsCabinetBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PARTS_CABINET.get(), pos, state);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    /**
     * Take-only view for automation: insertion is refused.
     */
    public IItemHandlerModifiable getTakeOnly() {
        // Each call builds a fresh wrapper that holds no state of its own, so any number of these
        // views all see the same contents.
        return new IItemHandlerModifiable() {
            @Override
            public int getSlots() {
                return inventory.getSlots();
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return inventory.getStackInSlot(slot);
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                // Handing back the whole stack tells the caller that nothing was inserted.
                return stack;
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                // Extraction goes through the real handler, so taking a part still marks the block
                // changed and syncs clients.
                return inventory.extractItem(slot, amount, simulate);
            }

            @Override
            public int getSlotLimit(int slot) {
                return inventory.getSlotLimit(slot);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // Returning false also makes slot checks that consult this refuse every item.
                return false;
            }

            @Override
            public void setStackInSlot(int slot, ItemStack stack) {
                // Only clearing or changing an occupied slot; empty slots cannot be filled here.
                if (stack.isEmpty() || !inventory.getStackInSlot(slot).isEmpty()) {
                    inventory.setStackInSlot(slot, stack);
                }
            }
        };
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInventory, Player player) {
        return new PartsCabinetMenu(id, playerInventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", inventory.serializeNBT(registries));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The update tag is the full saved state, so each client sync carries the whole inventory,
        // which loadAdditional then reads back.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Without the key, for example on a tag that holds no inventory, the current contents are
        // left as they are.
        if (tag.contains("inventory")) {
            inventory.deserializeNBT(registries, tag.getCompound("inventory"));
        }
    }
}
