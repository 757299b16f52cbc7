package com.example.datacenter.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: sell coins at the shop. It carries nothing; the server only answers with a refusal, since coins are sold at a Trading Terminal. */
public record SellCoinPayload() implements CustomPacketPayload {

    public static final Type<SellCoinPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("datacenter", "sell_coin"));

    /** No fields: every instance is the same, so one shared instance is decoded. */
    public static final StreamCodec<RegistryFriendlyByteBuf, SellCoinPayload> STREAM_CODEC =
            StreamCodec.unit(new SellCoinPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
