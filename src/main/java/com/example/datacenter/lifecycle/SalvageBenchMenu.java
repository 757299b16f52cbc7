package com.example.datacenter.lifecycle;

import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.SlotItemHandler;

/** The Salvage Bench: one input slot, a 3×3 output, the progress arrow and the player's inventory. */
public class SalvageBenchMenu extends AbstractContainerMenu {

    public static final int PLAYER_INV_TOP = 84;
    private static final int BENCH_SLOTS = SalvageBenchBlockEntity.SLOTS;

    private final SalvageBenchBlockEntity blockEntity;
    private final ContainerLevelAccess access;
    private final ContainerData data;

    public SalvageBenchMenu(int containerId, Inventory playerInventory, SalvageBenchBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.getDataAccess());
    }

    private SalvageBenchMenu(int containerId, Inventory playerInventory, SalvageBenchBlockEntity blockEntity,
                             ContainerData data) {
        super(ModMenuTypes.SALVAGE_BENCH.get(), containerId);
        this.blockEntity = blockEntity;
        this.data = data;
        this.access = blockEntity.getLevel() != null
                ? ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos())
                : ContainerLevelAccess.NULL;
        addSlot(new SlotItemHandler(blockEntity.getInventory(), SalvageBenchBlockEntity.INPUT_SLOT, 44, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new SlotItemHandler(blockEntity.getInventory(), 1 + row * 3 + col,
                        98 + col * 18, 17 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, PLAYER_INV_TOP + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, PLAYER_INV_TOP + 3 * 18 + 4));
        }
        addDataSlots(data);
    }

    /** Client side: the opener wrote the bench's position. */
    public SalvageBenchMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, resolve(playerInventory, buf.readBlockPos()), new SimpleContainerData(2));
    }

    private static SalvageBenchBlockEntity resolve(Inventory playerInventory, BlockPos pos) {
        BlockEntity be = playerInventory.player.level().getBlockEntity(pos);
        if (be instanceof SalvageBenchBlockEntity bench) return bench;
        throw new IllegalStateException("No SalvageBenchBlockEntity found at " + pos);
    }

    public SalvageBenchBlockEntity getBlockEntity() {
        return blockEntity;
    }

    /** Salvage progress, 0..1. */
    public float progress() {
        int total = data.get(1);
        return total > 0 ? Math.min(1f, (float) data.get(0) / total) : 0f;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < BENCH_SLOTS) {
            if (!moveItemStackTo(stack, BENCH_SLOTS, BENCH_SLOTS + 36, true)) return ItemStack.EMPTY;
        } else if (!SalvageYields.isSalvageable(stack)
                || !moveItemStackTo(stack, SalvageBenchBlockEntity.INPUT_SLOT, SalvageBenchBlockEntity.INPUT_SLOT + 1, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, blockEntity.getBlockState().getBlock());
    }
}
