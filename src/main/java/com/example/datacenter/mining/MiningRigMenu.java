package com.example.datacenter.mining;

import com.example.datacenter.machine.MachineMenu;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModMenuTypes;
import com.example.datacenter.trading.CoinMarket;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Container for the mining rig: a row of 5 card bays and a row of 4 fan slots beneath, followed
 * by the player inventory.
 */
public class MiningRigMenu extends MachineMenu<MiningRigBlockEntity> {
    private static final int RIG_SLOTS = 5;
    /** The extra bay below the cards. */
    private static final int FAN_SLOTS = 4;
    /** Cards + fans: quick-move treats the whole top block as the machine side. */
    private static final int BLOCK_SLOTS = RIG_SLOTS + FAN_SLOTS;
    /**
     * Slot indices: 0-4 cards, 5-8 fans, 9-44 the player inventory. This holds only while the
     * machine slots are added before the player inventory.
     */
    private static final int PLAYER_INV_START = BLOCK_SLOTS;
    private static final int PLAYER_INV_END   = PLAYER_INV_START + 36;

    // Layout coordinates shared with the screen.
    /** Height of the diagnostics block drawn by the screen. */
    public static final int DIAGNOSTICS_HEIGHT = 182;
    /** Top of the player inventory. */
    public static final int PLAYER_INV_TOP = 220;
    public static final int BAY_SLOT_Y = 20;
    public static final int FAN_SLOT_Y = 40;

    /** Toggles the clicking player's solo/pool choice. */
    public static final int PAYOUT_TOGGLE_BUTTON = 100;

    /** Overclock button ids. */
    public static final int OVERCLOCK_DOWN_BUTTON = 200;
    public static final int OVERCLOCK_UP_BUTTON = 201;
    /** Chain buttons are {@code CHAIN_BUTTON_BASE + CoinMarket ordinal}. */
    public static final int CHAIN_BUTTON_BASE = 300;

    public MiningRigMenu(int id, Inventory playerInv, MiningRigBlockEntity be) {
        super(ModMenuTypes.MINING_RIG.get(), id, be);

        IItemHandler rig = be.getInventory();
        for (int i = 0; i < RIG_SLOTS; i++) {
            // 18 px slot pitch from x 8, so the card bays span x 8 to 80. The fans use the same
            // columns.
            int x = 8 + i * 18;
            addSlot(new SlotItemHandler(rig, i, x, BAY_SLOT_Y));
        }
        // Fans sit in a second row directly beneath.
        IItemHandler fans = be.getFanBay();
        for (int i = 0; i < FAN_SLOTS; i++) {
            addSlot(new SlotItemHandler(fans, i, 8 + i * 18, FAN_SLOT_Y));
        }

        // Must come after the card and fan slots, or the quick-move ranges point at the wrong
        // slots.
        addPlayerInventory(playerInv, PLAYER_INV_TOP);
        addMachineData();
    }

    public MiningRigMenu(int id, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
        this(id, playerInv, resolveBlockEntity(playerInv, extraData.readBlockPos()));
    }

    private static MiningRigBlockEntity resolveBlockEntity(Inventory playerInv, BlockPos pos) {
        BlockEntity be = playerInv.player.level().getBlockEntity(pos);
        if (be instanceof MiningRigBlockEntity rig) return rig;
        throw new IllegalStateException("No MiningRigBlockEntity found at " + pos);
    }

    /** The payout toggle changes the clicking player's own policy, so it needs no owner rights. */
    @Override
    protected boolean isOwnerFree(int id) {
        return id == PAYOUT_TOGGLE_BUTTON || super.isOwnerFree(id);
    }

    @Override
    protected boolean clickProfileButton(Player player, int id) {
        if (id == PAYOUT_TOGGLE_BUTTON) {
            // Only the server changes the policy. The client still reports the click as handled.
            if (player.level() instanceof ServerLevel sl) {
                // Changes the clicking player's own policy, not the rig owner's, which is why this
                // id skips the owner check.
                MiningPolicy.forPlayer(sl, player.getUUID()).toggle(MiningEra.currentDate(sl));
            }
            return true;
        }
        // Chain ids are checked before the small algorithm ids.
        if (id >= CHAIN_BUTTON_BASE) {
            CoinMarket chain = CoinMarket.byOrdinal(id - CHAIN_BUTTON_BASE);
            // Ids at or above 300 that match no coin are rejected, not passed on to the algorithm
            // ids.
            if (chain == null) return false;
            if (!player.level().isClientSide) machine.setChain(chain);
            return true;
        }
        // Algorithm ids are enum ordinals, so the algorithm count must stay below 100 to keep them
        // clear of the other button ids.
        if (id < 0 || id >= MiningAlgorithm.values().length) return false;
        if (!player.level().isClientSide) machine.setAlgorithm(MiningAlgorithm.values()[id]);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        // Returning this pre-move copy reports that something moved. Returning EMPTY reports that
        // nothing could.
        ItemStack snapshot = stack.copy();

        if (index < BLOCK_SLOTS) {
            // Fills the player range from its end backwards.
            if (!moveItemStackTo(stack, PLAYER_INV_START, PLAYER_INV_END, true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // moveItemStackTo honours each slot's may-place check, so items sort into the bays
            // that accept them.
            if (!moveItemStackTo(stack, 0, BLOCK_SLOTS, false)) {
                return ItemStack.EMPTY;
            }
        }

        // An emptied slot is cleared outright. A partly moved stack only marks the slot changed.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return snapshot;
    }

    @Override protected Block block() { return ModBlocks.MINING_RIG.get(); }
}
