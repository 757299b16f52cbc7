/*
 * Carries a shop receipt from NetworkHandler.sendReceipt to the client as four numbers: a kind
 * code, the item's numeric registry id, a count and an amount in cents.
 */
package com.example.datacenter.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: receipt for a completed shop transaction.
 *
 * @param kind  one of {@link #BOUGHT}, {@link #SOLD}, {@link #REORDERED}, {@link #SOLD_ALL}
 * @param cents amount in integer cents
 */
public record ShopReceiptPayload(int kind, int itemId, int count, long cents) implements CustomPacketPayload {

    /**
     * Kind codes travel as plain ints, so these values must be the same on client and server;
     * selling one item sends SOLD with count 1.
     */
    public static final int BOUGHT = 0;
    public static final int SOLD = 1;
    public static final int REORDERED = 2;
    public static final int SOLD_ALL = 3;

    public static final Type<ShopReceiptPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("datacenter", "shop_receipt"));

    /**
     * Fields are written and read in the listed order, so reordering these lines changes the wire
     * format. VAR_LONG keeps small amounts short: 250 cents takes two bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShopReceiptPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ShopReceiptPayload::kind,
                    ByteBufCodecs.VAR_INT, ShopReceiptPayload::itemId,
                    ByteBufCodecs.VAR_INT, ShopReceiptPayload::count,
                    ByteBufCodecs.VAR_LONG, ShopReceiptPayload::cents,
                    ShopReceiptPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
