package com.example.datacenter.shop;

import com.example.datacenter.component.Grade;
import com.example.datacenter.component.Warranty;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.network.InventorySync;
import com.example.datacenter.network.NetworkHandler;
import com.example.datacenter.network.ShopReceiptPayload;
import com.example.datacenter.network.ShopRefusalPayload;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModDataComponents;
import com.example.datacenter.registry.ModMenuTypes;
import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.util.ChunkedContainerData;
import com.example.datacenter.util.UsdFormat;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.function.ToLongFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

/**
 * Menu for the shop. Purchases and sales run on the server through menu-button ids; the player's
 * wallet is synced to the screen through container data.
 */
public class ShopMenu extends AbstractContainerMenu {
    private final Level level;
    private final Player player;
    private final BlockPos pos;
    private final boolean remote; // not bound to a shop block
    private final ContainerLevelAccess access;
    /** Client-side mirror of the player's wallet, supplied through the synced container data. */
    private final long[] clientUnits = new long[CoinMarket.values().length];
    private long clientUsdCents;
    /** Synced data carrying the player's wallet for the screen to show. */
    private final ContainerData dataAccess;

    /** Reads one wallet quantity for the screen, server-side; the client side reads 0. */
    private long walletLong(ToLongFunction<Wallet> reading) {
        // The server reads the live wallet; the client gets 0 here and takes its values from the
        // synced container data instead.
        return level instanceof ServerLevel ? reading.applyAsLong(Wallet.of(player)) : 0;
    }

    public ShopMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        this(containerId, playerInventory, pos, false);
    }

    /** {@code remote} marks a menu that isn't bound to a shop block. */
    public ShopMenu(int containerId, Inventory playerInventory, BlockPos pos, boolean remote) {
        super(ModMenuTypes.SHOP.get(), containerId);
        this.level = playerInventory.player.level();
        this.player = playerInventory.player;
        this.pos = pos;
        this.remote = remote;
        // A remote menu gets the NULL access, so validity never depends on a placed shop block.
        this.access = remote ? ContainerLevelAccess.NULL : ContainerLevelAccess.create(level, pos);

        // One synced long for the USD balance, then one per coin in ordinal order.
        ChunkedContainerData.Builder data = ChunkedContainerData.builder()
                .addLong(() -> walletLong(Wallet::getUsdCents), v -> clientUsdCents = v);
        // The client and server run this same constructor, so both build the same slot layout: the
        // USD balance first, then one long per coin in ordinal order. Adding or reordering a coin
        // shifts the layout on both sides alike.
        for (CoinMarket coin : CoinMarket.values()) {
            // The ordinal is captured per iteration so each setter writes its own slot.
            int slot = coin.ordinal();
            data.addLong(() -> walletLong(w -> w.units(coin)), v -> clientUnits[slot] = v);
        }
        this.dataAccess = data.build();
        this.addDataSlots(dataAccess);
    }

    /** Client-side constructor; data comes via screen opening packet + buf. */
    public ShopMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // The opening buffer must carry the block position first, then the remote flag.
        this(containerId, playerInventory, buf.readBlockPos(), buf.readBoolean());
    }

    public BlockPos getPos() {
        return pos;
    }

    /** True when the menu isn't bound to a placed shop block. */
    public boolean isRemote() {
        return remote;
    }

    public long getClientUnits(CoinMarket coin) {
        return clientUnits[coin.ordinal()];
    }

    public long getClientUsdCents() {
        return clientUsdCents;
    }

    /** Shortcut for {@link #getClientUnits(CoinMarket)} with BTC. */
    public long getClientBtcSatoshi() {
        return getClientUnits(CoinMarket.BTC);
    }

    /** Server-side, id-based purchase (no menu-button id). {@code bulk} buys as many as they can
     *  afford, up to a stack. Refused on a remote menu, matching {@link #clickMenuButton}. */
    public boolean buyById(Player buyer, ResourceLocation id, boolean used, boolean bulk) {
        // Refused on a remote menu and anywhere other than the server.
        if (remote || !(buyer.level() instanceof ServerLevel serverLevel)) return false;
        Optional<ShopEntry> entry = ShopCatalog.buyEntry(id, used);
        return entry.isPresent() && buy(buyer, serverLevel, entry.get(), bulk);
    }

    @Override
    public boolean clickMenuButton(Player buyer, int buttonId) {
        Level lvl = buyer.level();
        // The client side always answers true; the real checks and the purchase run on the server.
        if (lvl.isClientSide) return true;
        if (!(lvl instanceof ServerLevel serverLevel)) return false;
        List<ShopEntry> entries = ShopCatalog.entries();
        int staticCount = ShopCatalog.buttonBase();
        // Checked before the 1,000,000 range, since 3,000,000 would otherwise read as bulk index
        // 1,000,000.
        if (buttonId == SELL_ALL_ID) {
            if (!remote) sellAll(buyer, serverLevel);
            return true;
        }
        // Ids from 1,000,000 address an entry index directly; from 2,000,000 the same as a bulk buy.
        if (buttonId >= ShopCatalog.EXTENDED_BUY_ID) {
            // For example, 2,000,005 is a bulk buy of entry 5 and 1,000,005 a single buy of it.
            boolean bulk = buttonId >= ShopCatalog.EXTENDED_BULK_ID;
            int index = buttonId - (bulk ? ShopCatalog.EXTENDED_BULK_ID : ShopCatalog.EXTENDED_BUY_ID);
            // Direct ids only reach indices from staticCount up to the end of staticEntries(),
            // never the plain button range.
            return index >= staticCount && index < ShopCatalog.staticEntries().size()
                    && !remote && buy(buyer, serverLevel, entries.get(index), bulk);
        }
        // Buttons >= staticCount+BULK_ID_GAP are bulk purchases, not sells; refused on a remote menu.
        if (buttonId >= staticCount + BULK_ID_GAP) {
            // With staticCount 40, button 60 is a bulk buy of entry 4. The gap of 16 leaves ids
            // staticCount..staticCount+15 for coin buttons, so a coin with ordinal 16 or more
            // would land in the bulk range.
            int entryIndex = buttonId - staticCount - BULK_ID_GAP;
            return entryIndex >= 0 && entryIndex < staticCount && !remote
                    && buy(buyer, serverLevel, entries.get(entryIndex), true);
        }
        // Coin sell buttons only answer with a refusal.
        if (remote && buttonId != staticCount) return false;
        // Ids at staticCount plus a coin ordinal are coin sell buttons.
        if (CoinMarket.byOrdinal(buttonId - staticCount) != null) {
            refuse(buyer, ShopRefusalPayload.keyed("shop.refusal.sell_at_terminal"));
            return true;
        }
        // Ids 0..staticCount-1 buy a single item of the matching entry.
        return buttonId >= 0 && buttonId < staticCount && buy(buyer, serverLevel, entries.get(buttonId), false);
    }

    /** Posts a server-authoritative refusal reason to the player. */
    private static void refuse(Player toPlayer, String key) {
        if (toPlayer instanceof ServerPlayer sp) {
            ShopRefusalPayload.send(sp, key);
        }
    }

    /**
     * Sells {@code count} items from a player-inventory slot at its sell-back price and credits the
     * player's wallet. Items the catalogue doesn't price are refused. Returns the cents paid,
     * {@code 0} on any refusal.
     */
    public static long sellSlot(Player seller, ServerLevel serverLevel, int slot, int count) {
        // Non-positive counts and slots outside the player inventory sell nothing.
        if (count <= 0 || slot < 0 || slot >= seller.getInventory().getContainerSize()) return 0;
        ItemStack held = seller.getInventory().getItem(slot);
        if (held.isEmpty()) return 0;
        Optional<ShopEntry> entry = ShopCatalog.findSellableEntryFor(held);
        if (entry.isEmpty()) return 0;
        long each = ShopPricing.sellBackPriceUsdCents(entry.get(), held, serverLevel);
        // An unpriced or zero-value stack returns before the inventory is touched.
        if (each <= 0L) return 0;
        // Capped at what the slot holds. For example, at 1,250 cents each, asking for 5 from a
        // stack of 3 pays 3,750.
        int take = Math.min(count, held.getCount());
        long paid = each * take;
        // The items leave before the wallet is credited.
        held.shrink(take);
        seller.getInventory().setChanged();
        // Force-sync the changed slot to the client right away.
        if (seller instanceof ServerPlayer sellerSp) InventorySync.sendSlot(sellerSp, slot);
        Wallet.of(seller).addUsdCents(paid);
        return paid;
    }

    /** True if one inventory stack may be swept by sell-all: a non-empty main-inventory stack that
     *  carries no grade, and — for a container — holds no graded item either. */
    public static boolean sellAllTakes(Inventory inv, int slot, ItemStack stack) {
        // Only indices inside inv.items count, so any slot past the main list is never swept.
        if (slot < 0 || slot >= inv.items.size() || stack.isEmpty()) return false;
        if (Grade.of(stack) > 0) return false;
        ItemContainerContents inner = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        for (ItemStack sub : inner.nonEmptyItems()) {
            if (Grade.of(sub) > 0) return false; // a graded part inside keeps the stack out of the sweep
        }
        return true;
    }

    /** Sells every stack {@link #sellAllTakes} accepts through {@link #sellSlot}, returning the
     *  total received. One aggregated receipt is sent when anything sold. */
    public static long sellAll(Player seller, ServerLevel serverLevel) {
        long total = 0;
        int itemsSold = 0;
        Item soldWhat = null;
        // Walks every container slot; sellAllTakes filters out the slots outside the main list.
        for (int slot = 0; slot < seller.getInventory().getContainerSize(); slot++) {
            ItemStack held = seller.getInventory().getItem(slot);
            if (!sellAllTakes(seller.getInventory(), slot, held)) continue;
            // Read before selling, since the stack shrinks.
            Item part = held.getItem();
            int takenCount = held.getCount();
            // Each accepted slot is sold whole.
            long part_paid = sellSlot(seller, serverLevel, slot, takenCount);
            if (part_paid > 0) {
                total += part_paid;
                itemsSold += takenCount;
                // The receipt names only the first item type sold, with the summed count and
                // total.
                if (soldWhat == null) soldWhat = part;
            }
        }
        if (total > 0 && seller instanceof ServerPlayer sp) {
            NetworkHandler.sendReceipt(sp, ShopReceiptPayload.SOLD_ALL, soldWhat, itemsSold, total);
        }
        return total;
    }

    private boolean buy(Player buyer, ServerLevel serverLevel, ShopEntry entry, boolean bulk) {
        // Retired hardware is never sold.
        if (ShopCatalog.retired(entry)) return false;
        // A licence applies only when the entry is otherwise unavailable. It switches the stack to
        // stackFor and drops the warranty stamp.
        boolean licence = !ShopCatalog.isAvailable(entry, serverLevel) && ShopCatalog.isLicensed(entry, serverLevel);
        if (!licence && !ShopCatalog.isAvailable(entry, serverLevel)) return false;

        // Release-date windows are enforced server-side.
        LocalDate today = MiningEra.currentDate(serverLevel);
        if (!entry.isAvailableOn(today)) {
            String reason;
            // Reasons are checked in order: not yet released, then replaced prebuilt, then a used
            // listing still waiting, then new stock no longer sold.
            if (!entry.releasedOn(today)) {
                reason = ShopRefusalPayload.keyed("shop.refusal.not_yet", entry.releaseDate());
            } else if (entry.category() == ShopCategory.PREBUILT) {
                reason = ShopRefusalPayload.keyed("shop.refusal.replaced");
            } else if (entry.category() == ShopCategory.USED) {
                // Used listings open YEARS_UNTIL_USED years after release.
                reason = ShopRefusalPayload.keyed("shop.refusal.not_used_yet", entry.releaseDate().plusYears(UsedMarket.YEARS_UNTIL_USED));
            } else {
                reason = ShopRefusalPayload.keyed("shop.refusal.not_new");
            }
            refuse(buyer, reason);
            return false;
        }

        long price = ShopCatalog.shopPriceUsdCents(entry, serverLevel);
        // A non-positive price blocks the sale.
        if (price <= 0) return false;
        Wallet wallet = Wallet.of(buyer);

        int buyCount = 1;
        if (bulk) { // a stack of this entry, or as many as the wallet covers
            // The stack size is taken from the same stack type that will be delivered, and never
            // counts below 1.
            int max = Math.max(1, (licence ? ShopCatalog.stackFor(entry, serverLevel) : entry.createStack()).getMaxStackSize());
            long affordable = wallet.getUsdCents() / price;
            // With a wallet of 10,000 cents, a price of 3,000 and a stack of 64, three are bought
            // for 9,000. If the wallet covers none, one is attempted, so the refusal quotes a
            // single price.
            buyCount = (int) Math.max(1L, Math.min((long) max, affordable));
        }
        long total = price * buyCount;
        // Money is taken before any item is created. A failed spend leaves the wallet and
        // inventory unchanged.
        if (!wallet.trySpendUsdCents(total)) {
            refuse(buyer, ShopRefusalPayload.keyed("shop.refusal.no_money", UsdFormat.format(total)));
            return false;
        }
        ItemStack bought = licence
                ? ShopCatalog.stackFor(entry, serverLevel)
                : entry.createStack();
        bought.setCount(buyCount);

        // Licence re-stocks get no warranty stamp.
        if (!licence) Warranty.stamp(bought, today, entry.category() == ShopCategory.USED);
        // The price paid caps what the shop later pays back.
        bought.set(ModDataComponents.PAID_CENTS.get(), (int) Math.min(Integer.MAX_VALUE, price));
        // Diffed so only the slots that change are re-sent, not the whole player inventory.
        List<ItemStack> before = InventorySync.snapshot(buyer.getInventory());
        int delivered = bought.getCount(); // survives add(): a fully-merged stack comes back empty
        Item boughtItem = bought.getItem(); // likewise: an emptied stack reads as air
        // Whatever add() could not place is dropped at the buyer's feet, so paid items are not
        // lost.
        if (!buyer.getInventory().add(bought)) {
            buyer.drop(bought, false);
        }
        if (buyer instanceof ServerPlayer sp) {
            InventorySync.sendChanged(sp, before);
            NetworkHandler.sendReceipt(sp, ShopReceiptPayload.BOUGHT, boughtItem, delivered, total);
        }
        return true;
    }

    /** Reserved menu-button id for "Sell all" (above every purchase range). */
    public static final int SELL_ALL_ID = 3_000_000;
    /** Bulk-purchase menu-button ids: {@code staticCount + BULK_ID_GAP + entryIndex}. */
    public static final int BULK_ID_GAP = 16;

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY; // this menu has no item slots
    }

    @Override
    public boolean stillValid(Player player) {
        // A remote menu isn't bound to a block.
        return remote || stillValid(access, player, ModBlocks.SHOP.get());
    }
}
