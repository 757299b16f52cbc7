package com.example.datacenter.enchant;

import com.example.datacenter.machine.BlockEntityMenu;
import com.example.datacenter.net.LoadStepControl;
import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The enchant downloader: slot 0 is the item (left of the enchantment list), then the player
 * inventory and hotbar below the controls.
 */
public class EnchantDownloaderMenu extends BlockEntityMenu<EnchantDownloaderBlockEntity> {

    public static final int INPUT_X = 20;
    public static final int INPUT_Y = 20;
    public static final int PLAYER_INV_X = 30;
    public static final int PLAYER_INV_TOP = 207;

    private static final int PLAYER_INV_START = 1;

    public EnchantDownloaderMenu(int containerId, Inventory playerInventory, EnchantDownloaderBlockEntity blockEntity) {
        super(ModMenuTypes.ENCHANT_DOWNLOADER.get(), containerId, blockEntity);

        // Menu slot 0: the item; the handler's filter decides what fits.
        addSlot(new SlotItemHandler(blockEntity.getInventory(), EnchantDownloaderBlockEntity.INPUT_SLOT,
                INPUT_X, INPUT_Y));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(playerInventory, col + row * 9 + 9, PLAYER_INV_X + col * 18, PLAYER_INV_TOP + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(playerInventory, col, PLAYER_INV_X + col * 18, PLAYER_INV_TOP + 58));

        addDataSlots(blockEntity.getDataAccess());
        addDataSlots(blockEntity.netLink().syncData());
    }

    public EnchantDownloaderMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, resolveBlockEntity(playerInventory, buf.readBlockPos(), EnchantDownloaderBlockEntity.class));
    }

    /** The item in slot 0, as this side of the menu sees it. */
    public ItemStack getInputStack() {
        return slots.get(0).getItem();
    }

    /** Screen → server: the load-step bar, see {@link LoadStepControl}. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        return LoadStepControl.click(player, blockEntity, id);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The slot holds one item and takes only what the downloader accepts.
        return quickMove(index, PLAYER_INV_START, stack -> moveItemStackTo(stack, 0, PLAYER_INV_START, false));
    }
}
