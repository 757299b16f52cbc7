/*
 * Defines the client-to-server sell request as a record with one int field, sent under its own
 * channel id and written by a codec of that single field.
 */
package com.example.datacenter.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: sell one item from a player-inventory slot at the open shop. */
public record SellItemPayload(int slot) implements CustomPacketPayload {

    public static final Type<SellItemPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("datacenter", "sell_item"));

    /**
     * Decoding rebuilds the record from one VarInt; the slot index arrives exactly as the client
     * sent it, with no range check here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SellItemPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, SellItemPayload::slot,
                    SellItemPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
