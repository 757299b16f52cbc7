package com.example.datacenter.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: set one synthesizer job's target item. {@code itemId} is the numeric id in the
 * item registry; the server resolves it with {@code BuiltInRegistries.ITEM.byId}.
 */
public record SetSynthesizerTargetPayload(BlockPos pos, int job, int itemId) implements CustomPacketPayload {

    public static final Type<SetSynthesizerTargetPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("datacenter", "set_synthesizer_target"));

    /** Wire order: position, job, item id. */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetSynthesizerTargetPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, SetSynthesizerTargetPayload::pos,
                    ByteBufCodecs.VAR_INT, SetSynthesizerTargetPayload::job,
                    ByteBufCodecs.VAR_INT, SetSynthesizerTargetPayload::itemId,
                    SetSynthesizerTargetPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
