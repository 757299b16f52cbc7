/*
 * Carries a client's request to buy one part by resource id, with flags for used versus new and
 * bulk versus single; the codec below fixes the wire layout and type() returns the shared TYPE.
 */
package com.example.datacenter.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client→server: buy one part by id, new or used, single or bulk. */
public record BuyPartPayload(ResourceLocation id, boolean used, boolean bulk) implements CustomPacketPayload {

    public static final Type<BuyPartPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("datacenter", "buy_part"));

    /**
     * Field order here is the wire order (id, then used, then bulk); encoder and decoder both come
     * from this list, so reordering changes the format for both sides at once.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuyPartPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ResourceLocation.STREAM_CODEC, BuyPartPayload::id,
                    ByteBufCodecs.BOOL, BuyPartPayload::used,
                    ByteBufCodecs.BOOL, BuyPartPayload::bulk,
                    BuyPartPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
