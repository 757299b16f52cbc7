package com.example.datacenter.assembly;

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

/**
 * The Assembly Line controller's screen: the pattern slot, four chassis slots, the 2×9 parts store,
 * four output slots, and the line's progress, arm count, status and stored energy.
 */
public class AssemblyLineMenu extends AbstractContainerMenu {

    public static final int PLAYER_INV_TOP = 122;
    private static final int LINE_SLOTS = AssemblyControllerBlockEntity.SLOTS;

    private final AssemblyControllerBlockEntity blockEntity;
    private final ContainerLevelAccess access;
    private final ContainerData data;

    public AssemblyLineMenu(int containerId, Inventory playerInventory, AssemblyControllerBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.getDataAccess());
    }

    private AssemblyLineMenu(int containerId, Inventory playerInventory, AssemblyControllerBlockEntity blockEntity,
                             ContainerData data) {
        super(ModMenuTypes.ASSEMBLY_LINE.get(), containerId);
        this.blockEntity = blockEntity;
        this.data = data;
        this.access = blockEntity.getLevel() != null
                ? ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos())
                : ContainerLevelAccess.NULL;
        var inv = blockEntity.getInventory();
        addSlot(new SlotItemHandler(inv, AssemblyControllerBlockEntity.PATTERN_SLOT, 8, 18));
        for (int i = 0; i < AssemblyControllerBlockEntity.CHASSIS_SLOTS; i++) {
            addSlot(new SlotItemHandler(inv, AssemblyControllerBlockEntity.CHASSIS_SLOT + i, 44 + i * 18, 18));
        }
        for (int i = 0; i < AssemblyControllerBlockEntity.PARTS_SLOTS; i++) {
            addSlot(new SlotItemHandler(inv, AssemblyControllerBlockEntity.PARTS_SLOT + i,
                    8 + (i % 9) * 18, 44 + (i / 9) * 18));
        }
        for (int i = 0; i < AssemblyControllerBlockEntity.OUTPUT_SLOTS; i++) {
            addSlot(new SlotItemHandler(inv, AssemblyControllerBlockEntity.OUTPUT_SLOT + i, 98 + i * 18, 90));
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

    /** Client side: the opener wrote the controller's position. */
    public AssemblyLineMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, resolve(playerInventory, buf.readBlockPos()), new SimpleContainerData(5));
    }

    private static AssemblyControllerBlockEntity resolve(Inventory playerInventory, BlockPos pos) {
        BlockEntity be = playerInventory.player.level().getBlockEntity(pos);
        if (be instanceof AssemblyControllerBlockEntity controller) return controller;
        throw new IllegalStateException("No AssemblyControllerBlockEntity found at " + pos);
    }

    public AssemblyControllerBlockEntity getBlockEntity() {
        return blockEntity;
    }

    /** Progress of the part being fitted, 0..1. */
    public float progress() {
        int total = data.get(1);
        return total > 0 ? Math.min(1f, (float) data.get(0) / total) : 0f;
    }

    public int arms() {
        return data.get(2);
    }

    /** One of the {@code STATUS_*} constants of {@link AssemblyControllerBlockEntity}. */
    public int status() {
        return data.get(3);
    }

    /** Stored energy in FE (synced in hundreds). */
    public int energy() {
        return data.get(4) * 100;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < LINE_SLOTS) {
            if (!moveItemStackTo(stack, LINE_SLOTS, LINE_SLOTS + 36, true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, AssemblyControllerBlockEntity.CHASSIS_SLOT,
                AssemblyControllerBlockEntity.OUTPUT_SLOT, false)) {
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
