/*
 * Container menu for a shelf block entity that carries no item slots and only mirrors the shelf's
 * sync data. The server builds it straight from the block entity. The client reads the block
 * position from the open packet, finds the block entity in its own level, then runs the same
 * constructor, so both sides register the data slots in the same order. stillValid closes the menu
 * once the block is gone or the player has moved away.
 */
package com.example.datacenter.asic;

import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Container menu for the Rack Shelf. Opening it attaches the shelf's sync data
 * as container data slots. */
public class AsicShelfMenu extends AbstractContainerMenu {

    private final AsicShelfBlockEntity shelf;
    private final ContainerLevelAccess access;

    /** Server side. */
    public AsicShelfMenu(int containerId, Inventory playerInventory, AsicShelfBlockEntity shelf) {
        super(ModMenuTypes.ASIC_SHELF.get(), containerId);
        this.shelf = shelf;
        // Without a level, NULL access makes evaluate return its default true, so stillValid never
        // closes the menu.
        this.access = shelf.getLevel() != null
                ? ContainerLevelAccess.create(shelf.getLevel(), shelf.getBlockPos())
                : ContainerLevelAccess.NULL;
        // These data slots let the menu send changed shelf values to the client each tick, matched
        // by slot index.
        addDataSlots(shelf.sync().data());
    }

    /** Client side: reads the shelf position from the buffer. */
    public AsicShelfMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf data) {
        this(containerId, playerInventory, resolve(playerInventory, data.readBlockPos()));
    }

    private static AsicShelfBlockEntity resolve(Inventory playerInventory, BlockPos pos) {
        BlockEntity be = playerInventory.player.level().getBlockEntity(pos);
        if (be instanceof AsicShelfBlockEntity s) return s;
        // This is thrown when the client has no shelf at that position, for example if the block
        // was removed before the open packet arrived.
        throw new IllegalStateException("No AsicShelfBlockEntity found at " + pos);
    }

    public AsicShelfBlockEntity getShelf() { return shelf; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY; // no item slots
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 squared, so the limit is 8 blocks from the block centre. A player 8.5 blocks
        // away gives 72.25 and the menu becomes invalid.
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof AsicShelfBlock
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64,
                true);
    }
}
