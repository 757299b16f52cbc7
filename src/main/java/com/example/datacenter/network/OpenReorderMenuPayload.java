package com.example.datacenter.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: open the reorder menu for the shop whose menu is open. */
public record OpenReorderMenuPayload() implements CustomPacketPayload {

    public static final Type<OpenReorderMenuPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("datacenter", "open_reorder_menu"));

    /** No fields: every instance is the same, so one shared instance is decoded. */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenReorderMenuPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenReorderMenuPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
