package com.example.datacenter.ae2integration;

import com.example.datacenter.net.LoadStepControl;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Menu for the AE2 power interface: the player inventory plus the machine's synced stats.
 */
public class Ae2PowerInterfaceMenu extends AbstractContainerMenu {
    /** Height of the diagnostics area above the player inventory. */
    public static final int DIAGNOSTICS_HEIGHT = 160;
    /**
     * 168 = 160 diagnostics + 8 gap.
     */
    public static final int PLAYER_INV_TOP = 168;     // = DIAGNOSTICS_HEIGHT + 8 gap

    private final Ae2PowerInterfaceBlockEntity blockEntity;
    private final ContainerLevelAccess access;

    /** Server path — opened by the BlockEntity. */
    public Ae2PowerInterfaceMenu(int containerId, Inventory playerInventory, Ae2PowerInterfaceBlockEntity blockEntity) {
        super(Ae2IntegrationRegistry.MENU.get(), containerId);
        this.blockEntity = blockEntity;
        // Without a level there is no position to check, so the NULL access is used.
        this.access = blockEntity.getLevel() != null
                ? ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos())
                : ContainerLevelAccess.NULL;

        // Inventory indexes 9–35 as three rows at an 18 px pitch.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(playerInventory, c + r * 9 + 9, 8 + c * 18, PLAYER_INV_TOP + r * 18));
        // Hotbar indexes 0–8, 58 px below the first inventory row (3 × 18 + 4).
        for (int c = 0; c < 9; c++) addSlot(new Slot(playerInventory, c, 8 + c * 18, PLAYER_INV_TOP + 58));

        // Machine stats; long values are split across several data slots.
        addDataSlots(blockEntity.getDataAccess());
        // Plus the network link's own sync data.
        addDataSlots(blockEntity.netLink().syncData());
    }

    /**
     * Client path — the block entity is looked up by the position read from the buffer.
     */
    public Ae2PowerInterfaceMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf data) {
        // Reads the position the server wrote into the open-menu buffer.
        this(containerId, playerInventory, resolveBlockEntity(playerInventory, data.readBlockPos()));
    }

    private static Ae2PowerInterfaceBlockEntity resolveBlockEntity(Inventory playerInventory, BlockPos pos) {
        BlockEntity be = playerInventory.player.level().getBlockEntity(pos);
        if (be instanceof Ae2PowerInterfaceBlockEntity ae2be) return ae2be;
        // Fails menu creation when the block entity is gone.
        throw new IllegalStateException("No Ae2PowerInterfaceBlockEntity found at " + pos);
    }

    public Ae2PowerInterfaceBlockEntity getBlockEntity() { return blockEntity; }

    /** Load step buttons are handled by {@link LoadStepControl}. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        return com.example.datacenter.net.LoadStepControl.click(player, blockEntity, id);
    }

    /**
     * No machine slots exist, so shift-click moves nothing.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    /**
     * Closes once the block at the position is no longer this block or the player is out of range.
     */
    @Override public boolean stillValid(Player player) { return stillValid(access, player, blockEntity.getBlockState().getBlock()); }
}
