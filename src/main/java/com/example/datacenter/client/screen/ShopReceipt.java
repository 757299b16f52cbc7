package com.example.datacenter.client.screen;

import com.example.datacenter.network.ShopReceiptPayload;
import com.example.datacenter.network.ShopRefusalPayload;
import com.example.datacenter.util.UsdFormat;

import java.util.Arrays;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * The line the shop header shows for a few seconds after a transaction: what was bought, sold or
 * reordered and for how much, or why the server refused. Client state, set on the client thread.
 */
public final class ShopReceipt {

    /** How long a receipt stays in the header. */
    private static final long SHOW_MILLIS = 6_000L;

    @Nullable
    private static String text;
    private static long shownAt;

    private ShopReceipt() {
    }

    /** The text to show now; null when there is none or it has expired. */
    @Nullable
    public static String current() {
        if (text != null && System.currentTimeMillis() - shownAt > SHOW_MILLIS) text = null;
        return text;
    }

    /** Shows the receipt of a finished transaction. */
    public static void show(ShopReceiptPayload p) {
        Item item = BuiltInRegistries.ITEM.byId(p.itemId());
        String name = item == null || item == Items.AIR ? "" : Component.translatable(item.getDescriptionId()).getString();
        String money = UsdFormat.format(p.cents());
        String key = switch (p.kind()) {
            case ShopReceiptPayload.SOLD -> "shop.receipt.sold";
            case ShopReceiptPayload.REORDERED -> "shop.receipt.reordered";
            case ShopReceiptPayload.SOLD_ALL -> "shop.receipt.sold_all";
            default -> "shop.receipt.bought";
        };
        set(GuiText.tr(key, p.count(), name, money));
    }

    /** Shows a refusal: a translation key and its arguments, packed by {@link ShopRefusalPayload#keyed}. */
    public static void showRefusal(String reason) {
        if (reason == null || reason.isEmpty()) return;
        String[] parts = reason.split(String.valueOf(ShopRefusalPayload.SEPARATOR), -1);
        Object[] args = Arrays.copyOfRange(parts, 1, parts.length, Object[].class);
        set(GuiText.tr(parts[0], args));
    }

    private static void set(String value) {
        text = value;
        shownAt = System.currentTimeMillis();
    }
}
