package com.example.datacenter.trading;

import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.wallet.MachineOwner;
import com.example.datacenter.wallet.OwnedMachine;
import com.example.datacenter.wallet.Wallet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Log Buyer's block entity. It remembers who placed it and takes logs from hoppers through a
 * one-slot inventory; each tick whatever sits in that slot is sold on the {@link TimberMarket}
 * and paid into the owner's wallet. Logs handed over by right-click are paid to the clicking
 * player instead (see {@link LogBuyerBlock}).
 */
public class LogBuyerBlockEntity extends BlockEntity implements Container, OwnedMachine {

    private final MachineOwner owner = new MachineOwner();
    private ItemStack input = ItemStack.EMPTY;

    public LogBuyerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LOG_BUYER.get(), pos, state);
    }

    @Override
    public MachineOwner getOwner() {
        return owner;
    }

    /** Whether the buyer takes this item: anything in the logs tag. */
    public static boolean isLog(ItemStack stack) {
        return !stack.isEmpty() && stack.is(ItemTags.LOGS);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, LogBuyerBlockEntity be) {
        if (!(level instanceof ServerLevel server) || be.input.isEmpty()) return;
        Wallet wallet = be.owner.wallet(server);
        // Without anyone to pay, the logs wait in the slot.
        if (wallet == null) return;
        long cents = TimberMarket.get(server.getServer()).sell(be.input.getCount());
        be.input = ItemStack.EMPTY;
        wallet.addUsdCents(cents);
        be.setChanged();
    }

    /** The logs waiting to be sold; dropped when the block is broken. */
    public ItemStack getInput() {
        return input;
    }

    // --- Container: one slot that only takes logs and never gives them back -------------------

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return input.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? input : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot != 0 || input.isEmpty()) return ItemStack.EMPTY;
        ItemStack taken = input.split(amount);
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot != 0) return ItemStack.EMPTY;
        ItemStack taken = input;
        input = ItemStack.EMPTY;
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot != 0) return;
        input = stack;
        setChanged();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == 0 && isLog(stack);
    }

    @Override
    public boolean canTakeItem(Container target, int slot, ItemStack stack) {
        return false;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        input = ItemStack.EMPTY;
        setChanged();
    }

    // --- Persistence --------------------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        owner.save(tag);
        if (!input.isEmpty()) tag.put("input", input.save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner.load(tag);
        input = tag.contains("input")
                ? ItemStack.parse(registries, tag.getCompound("input")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
    }
}
