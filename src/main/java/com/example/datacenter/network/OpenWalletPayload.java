package com.example.datacenter.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: open the wallet view (a remote shop menu) wherever the player stands. */
public record OpenWalletPayload() implements CustomPacketPayload {

    public static final Type<OpenWalletPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("datacenter", "open_wallet"));

    /** No fields: every instance is the same, so one shared instance is decoded. */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenWalletPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenWalletPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
