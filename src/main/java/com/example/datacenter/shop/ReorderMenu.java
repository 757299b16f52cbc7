package com.example.datacenter.shop;

import com.example.datacenter.component.Warranty;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.network.InventorySync;
import com.example.datacenter.network.NetworkHandler;
import com.example.datacenter.network.ShopReceiptPayload;
import com.example.datacenter.network.ShopRefusalPayload;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModMenuTypes;
import com.example.datacenter.server.ServerItem;
import com.example.datacenter.util.ChunkedContainerData;
import com.example.datacenter.util.UsdFormat;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

/**
 * Reorder at the shop terminal: the player puts a server in the slot, the menu quotes
 * {@link ReorderPricing#computePriceUsdCents} for a new one with the same parts, and button
 * {@link #BUTTON_REORDER} buys it. The template server stays in the slot and goes back to the
 * player when the menu closes.
 */
public class ReorderMenu extends AbstractContainerMenu {

    /** Menu button that buys the quoted duplicate. */
    public static final int BUTTON_REORDER = 0;
    /** Quote value meaning "nothing to reorder" (empty slot, or a part that can't be ordered). */
    public static final long NO_QUOTE = -1;

    private static final int PLAYER_INV_START = 1;
    private static final int PLAYER_INV_END = PLAYER_INV_START + 36;

    private final Level level;
    private final BlockPos pos;
    private final ContainerLevelAccess access;
    private final SimpleContainer input = new SimpleContainer(1) {
        @Override
        public int getMaxStackSize() {
            return 1;
        }
    };

    /** Server-side quote cache: recomputed when the template or the world date changes. */
    private ItemStack quotedStack = ItemStack.EMPTY;
    private LocalDate quotedOn;
    private long quote = NO_QUOTE;
    /** Client-side mirror of the quote, supplied through the synced container data. */
    private long clientQuote = NO_QUOTE;

    public ReorderMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(ModMenuTypes.REORDER.get(), containerId);
        this.level = playerInventory.player.level();
        this.pos = pos;
        this.access = ContainerLevelAccess.create(level, pos);

        addSlot(new Slot(input, 0, 80, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof ServerItem;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }

        addDataSlots(ChunkedContainerData.builder()
                .addLong(this::serverQuote, v -> clientQuote = v)
                .build());
    }

    /** Client-side constructor; the opening buffer carries the shop's position. */
    public ReorderMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, buf.readBlockPos());
    }

    public BlockPos getPos() {
        return pos;
    }

    /** The quoted price in USD cents as the client last received it, or {@link #NO_QUOTE}. */
    public long getClientQuoteUsdCents() {
        return clientQuote;
    }

    /** The server in the slot. */
    public ItemStack getTemplate() {
        return input.getItem(0);
    }

    private long serverQuote() {
        if (!(level instanceof ServerLevel)) return NO_QUOTE;
        ItemStack template = input.getItem(0);
        LocalDate today = MiningEra.currentDate(level);
        if (!ItemStack.matches(template, quotedStack) || !today.equals(quotedOn)) {
            quotedStack = template.copy();
            quotedOn = today;
            quote = template.isEmpty() ? NO_QUOTE
                    : ReorderPricing.computePriceUsdCents(template, level).orElse(NO_QUOTE);
        }
        return quote;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id != BUTTON_REORDER || !(level instanceof ServerLevel serverLevel)) return false;
        ItemStack template = input.getItem(0);
        if (template.isEmpty()) return false;

        // Both fail together when a part has no released, available shop line.
        Optional<Long> price = ReorderPricing.computePriceUsdCents(template, serverLevel);
        ItemStack duplicate = ReorderPricing.buildDuplicate(template, serverLevel);
        if (price.isEmpty() || duplicate.isEmpty()) {
            refuse(player, ShopRefusalPayload.keyed("shop.refusal.reorder_unavailable"));
            return false;
        }
        long total = price.get();
        if (!Wallet.of(player).trySpendUsdCents(total)) {
            refuse(player, ShopRefusalPayload.keyed("shop.refusal.no_money", UsdFormat.format(total)));
            return false;
        }
        stampParts(duplicate, MiningEra.currentDate(serverLevel));

        List<ItemStack> before = InventorySync.snapshot(player.getInventory());
        if (!player.getInventory().add(duplicate)) {
            player.drop(duplicate, false);
        }
        if (player instanceof ServerPlayer sp) {
            InventorySync.sendChanged(sp, before);
            NetworkHandler.sendReceipt(sp, ShopReceiptPayload.REORDERED, template.getItem(), 1, total);
        }
        return true;
    }

    /** Each fresh part of the new server gets its new-stock warranty, as if bought on its own. */
    private static void stampParts(ItemStack server, LocalDate today) {
        ItemContainerContents contents = server.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        NonNullList<ItemStack> parts = NonNullList.withSize(contents.getSlots(), ItemStack.EMPTY);
        contents.copyInto(parts);
        for (ItemStack part : parts) {
            Warranty.stamp(part, today, false);
        }
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
    }

    private static void refuse(Player toPlayer, String reason) {
        if (toPlayer instanceof ServerPlayer sp) {
            ShopRefusalPayload.send(sp, reason);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        if (index < PLAYER_INV_START) {
            if (!moveItemStackTo(original, PLAYER_INV_START, PLAYER_INV_END, true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(original, 0, PLAYER_INV_START, false)) {
            return ItemStack.EMPTY;
        }
        if (original.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // The template goes back to the player (or drops) when the menu closes.
        clearContainer(player, input);
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.SHOP.get());
    }
}
