/*
 * Wires up the mod's custom packets and handles the ones that reach this side. register creates
 * two registrars on version "2". The first carries the shop, synthesizer, enchant and wallet
 * payloads, with handler methods below. The second is marked optional and carries calendar,
 * config, trade, refusal and dashboard payloads, with inline lambdas. Every client-to-server
 * handler defers its work with enqueueWork and then checks that the sender is a ServerPlayer and,
 * except for the wallet, that its open menu has the expected type. sendReceipt builds the receipt
 * that handleShopReceipt later shows on the client.
 */
package com.example.datacenter.network;

import com.example.datacenter.client.screen.ShopReceipt;
import com.example.datacenter.enchant.EnchantDownloaderBlockEntity;
import com.example.datacenter.enchant.EnchantDownloaderMenu;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.dashboard.DashboardView;
import com.example.datacenter.shop.ReorderMenu;
import com.example.datacenter.shop.ShopMenu;
import com.example.datacenter.synthesizer.SynthesizerBlockEntity;
import com.example.datacenter.synthesizer.SynthesizerMenu;
import com.example.datacenter.trading.TradingTerminalMenu;

import java.time.LocalDate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Network payload registration (protocol version "2") and handlers.
 *
 * <p>Client→server handlers re-check the player's current menu before acting where a
 * menu is involved.
 */
public final class NetworkHandler {

    /**
     * Holds only static members; the private constructor keeps it from being created anywhere
     * else.
     */
    private NetworkHandler() {
    }

    /** Registers all payloads and their handlers. */
    public static void register(final RegisterPayloadHandlersEvent event) {
        // Payloads on this registrar are required, so NeoForge checks this version string against
        // the other side when they connect.
        final PayloadRegistrar registrar = event.registrar("2");

        registrar.playToServer(SetSynthesizerTargetPayload.TYPE,
                SetSynthesizerTargetPayload.STREAM_CODEC, NetworkHandler::handleSetSynthesizerTarget);

        registrar.playToServer(SellCoinPayload.TYPE,
                SellCoinPayload.STREAM_CODEC, NetworkHandler::handleSellCoin);

        registrar.playToServer(SellItemPayload.TYPE,
                SellItemPayload.STREAM_CODEC, NetworkHandler::handleSellItem);

        registrar.playToServer(OpenReorderMenuPayload.TYPE,
                OpenReorderMenuPayload.STREAM_CODEC, NetworkHandler::handleOpenReorderMenu);

        registrar.playToServer(OpenWalletPayload.TYPE,
                OpenWalletPayload.STREAM_CODEC, NetworkHandler::handleOpenWallet);

        registrar.playToServer(StartEnchantDownloadPayload.TYPE,
                StartEnchantDownloadPayload.STREAM_CODEC, NetworkHandler::handleStartEnchantDownload);

        registrar.playToServer(BuyPartPayload.TYPE,
                BuyPartPayload.STREAM_CODEC, NetworkHandler::handleBuyPart);

        registrar.playToClient(ShopReceiptPayload.TYPE,
                ShopReceiptPayload.STREAM_CODEC, NetworkHandler::handleShopReceipt);

        // The following payloads are registered as optional.
        final PayloadRegistrar optional = event.registrar("2").optional();

        // Optional registration lets a connection go ahead even if the other side does not know
        // these payloads; the pace value is applied on the main thread.
        optional.playToClient(CalendarPacePayload.TYPE,
                CalendarPacePayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(
                        () -> MiningEra.setServerPace(payload.fictionalDaysPerMcDay())));

        // The start date travels as a day count and is turned back into a date with
        // LocalDate.ofEpochDay before MiningEra stores it.
        optional.playToClient(CalendarStartPayload.TYPE,
                CalendarStartPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> MiningEra.setServerStart(
                        LocalDate.ofEpochDay(payload.startEpochDay()))));

        // No enqueueWork here: ConfigSyncPayload.handle receives the context itself and decides
        // which thread its work runs on.
        optional.playToClient(ConfigSyncPayload.TYPE,
                ConfigSyncPayload.STREAM_CODEC,
                (payload, ctx) -> ConfigSyncPayload.handle(payload, ctx));

        optional.playToServer(TradeOrderPayload.TYPE,
                TradeOrderPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    // Matching containerId drops an order whose terminal has since closed: if the
                    // player has reopened a terminal, the new menu has a different id and nothing
                    // executes.
                    if (ctx.player() instanceof ServerPlayer sp
                            && sp.containerMenu instanceof TradingTerminalMenu menu
                            && menu.containerId == payload.containerId()) {
                        menu.execute(sp, payload.coin(), payload.side(), payload.mode(), payload.amount());
                    }
                }));

        // The refusal reason comes from the server, as built by ShopRefusalPayload.keyed in
        // handleSellCoin, and is shown by ShopReceipt on the client's main thread.
        optional.playToClient(ShopRefusalPayload.TYPE,
                ShopRefusalPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(
                        () -> ShopReceipt.showRefusal(payload.reason())));

        // Each dashboard snapshot replaces whatever DashboardView held before.
        optional.playToClient(DashboardPayload.TYPE,
                DashboardPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(
                        () -> DashboardView.set(payload.snapshot())));
    }

    // --- Client → Server handlers ---------------------------------------------------------

    private static void handleStartEnchantDownload(final StartEnchantDownloadPayload payload,
                                                   final IPayloadContext ctx) {
        // Payload handlers are called off the game thread, so the menu and block entity checks and
        // changes below are queued onto the main server thread.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }
            if (!(serverPlayer.containerMenu instanceof EnchantDownloaderMenu menu)) {
                return;
            }
            final EnchantDownloaderBlockEntity downloader = menu.getBlockEntity();
            if (!downloader.getBlockPos().equals(payload.pos())) {
                return; // The menu's block entity no longer matches what the client named.
            }
            // A level of zero or below means cancel, so level 0 stops the current job instead of
            // starting one. For a positive level, an enchantment id the server registry does not
            // know leaves getHolder empty, and the request is dropped without a reply.
            if (payload.level() <= 0) {
                downloader.cancelJob();
                return;
            }
            // Resolve the holder from the server's registry.
            serverPlayer.level().registryAccess()
                    .registryOrThrow(Registries.ENCHANTMENT)
                    .getHolder(payload.enchantmentId())
                    .ifPresent(enchantment -> downloader.startJob(enchantment, payload.level()));
        });
    }

    private static void handleSetSynthesizerTarget(final SetSynthesizerTargetPayload payload,
                                                   final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }
            if (!(serverPlayer.containerMenu instanceof SynthesizerMenu menu)) {
                return;
            }
            final SynthesizerBlockEntity synthesizer = menu.getBlockEntity();
            if (!synthesizer.getBlockPos().equals(payload.pos())) {
                return; // The menu's block entity no longer matches what the client named.
            }
            // byId returns AIR (never null) for unknown ids.
            final Item item = BuiltInRegistries.ITEM.byId(payload.itemId());
            // The job value is passed on as sent, and an unknown item id reaches setTarget as AIR.
            synthesizer.setTarget(payload.job(), item);
        });
    }

    private static void handleSellCoin(final SellCoinPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }
            // Only a player with a ShopMenu open gets a reply. The payload's contents are never
            // read: every accepted request is answered with the same refusal key.
            if (!(serverPlayer.containerMenu instanceof ShopMenu)) {
                return;
            }
            if (!(serverPlayer.level() instanceof ServerLevel)) {
                return;
            }
            // Coins are not sold here; point the player to a terminal.
            ShopRefusalPayload.send(serverPlayer,
                    ShopRefusalPayload.keyed("shop.refusal.sell_at_terminal"));
        });
    }

    // --- Shop receipts ----------------------------------------------------------------------

    /** Client: show the transaction receipt. */
    private static void handleShopReceipt(final ShopReceiptPayload payload, final IPayloadContext context) {
        // The receipt is shown on the client's main thread, not on the network thread that
        // delivered it.
        context.enqueueWork(() -> ShopReceipt.show(payload));
    }

    /** Server → client receipt. */
    public static void sendReceipt(final ServerPlayer player, final int kind, final Item item,
                                   final int count, final long cents) {
        // The item goes out as its numeric registry id; the client gets the item back from that id
        // through ShopReceiptPayload.itemId.
        PacketDistributor.sendToPlayer(player, new ShopReceiptPayload(kind,
                BuiltInRegistries.ITEM.getId(item), count, cents));
    }

    private static void handleSellItem(final SellItemPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }
            // Both checks must pass: a ShopMenu whose isRemote() returns true is refused here,
            // just as in handleOpenReorderMenu.
            if (!(serverPlayer.containerMenu instanceof ShopMenu menu) || menu.isRemote()) {
                return;
            }
            if (!(serverPlayer.level() instanceof ServerLevel level)) {
                return;
            }

            // Slots outside the player's inventory count as empty.
            final int slot = payload.slot();
            // The slot number from the client is bounds-checked before use: a slot of -1, or one
            // at or past the container size, becomes EMPTY and returns at the next check.
            final ItemStack stack = slot >= 0 && slot < serverPlayer.getInventory().getContainerSize()
                    ? serverPlayer.getInventory().getItem(slot) : ItemStack.EMPTY;
            if (stack.isEmpty()) {
                return;
            }
            // The item is read before sellSlot runs, because stack is the live inventory entry
            // that selling works on.
            final Item sold = stack.getItem();
            // The count argument 1 sells a single item per request, which matches the count of 1
            // on the receipt.
            final long payout = ShopMenu.sellSlot(
                    serverPlayer, level, slot, 1);
            // A payout of zero or less sends no receipt at all.
            if (payout > 0) {
                sendReceipt(serverPlayer, ShopReceiptPayload.SOLD, sold, 1, payout);
            }
        });
    }

    private static void handleBuyPart(final BuyPartPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }
            if (!(serverPlayer.containerMenu instanceof ShopMenu menu)) {
                return;
            }
            // Unlike selling, there is no isRemote check here: id, used and bulk go to buyById
            // exactly as the client sent them.
            menu.buyById(serverPlayer, payload.id(), payload.used(), payload.bulk());
        });
    }

    private static void handleOpenWallet(final OpenWalletPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }
            // There is no menu check, so this opens from anywhere. The position is captured once,
            // so the server menu and the client buffer get the same BlockPos.
            final BlockPos here = serverPlayer.blockPosition();
            serverPlayer.openMenu(new SimpleMenuProvider(
                            (containerId, inventory, player) -> new ShopMenu(containerId, inventory, here, true),
                            Component.translatable("shop.wallet")),
                    buf -> {
                        // These writes are the extra open-menu data, a BlockPos then a boolean;
                        // whatever reads them must read them in this order.
                        buf.writeBlockPos(here);
                        buf.writeBoolean(true);
                    });
        });
    }

    private static void handleOpenReorderMenu(final OpenReorderMenuPayload payload,
                                              final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }
            // Only allowed from a shop menu that is not remote.
            if (!(serverPlayer.containerMenu instanceof ShopMenu shopMenu) || shopMenu.isRemote()) {
                return;
            }
            // The reorder menu is tied to the shop menu's position, not to where the player
            // stands.
            final BlockPos shopPos = shopMenu.getPos();
            serverPlayer.openMenu(new SimpleMenuProvider(
                            (containerId, inventory, player) ->
                                    new ReorderMenu(containerId, inventory, shopPos),
                            Component.translatable("shop.reorder")),
                    buf -> buf.writeBlockPos(shopPos));
        });
    }

    /**
     * Converts a USD target to rounded coin sub-units at the given price per coin.
     */
    private static long coinSubunitsFor(final double usdTarget, final double pricePerCoin,
                                        final double subunitsPerCoin) {
        // Divides to get whole coins, then scales to sub-units and rounds half up. For example, 50
        // USD at 25000 per coin with 100000000 sub-units per coin gives 0.002 × 100000000 =
        // 200000.
        return Math.round(usdTarget / pricePerCoin * subunitsPerCoin);
    }
}
