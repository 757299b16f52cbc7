package com.example.datacenter.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: start an enchantment download at the downloader at {@code pos}.
 * {@code enchantmentId} is the numeric id in the synced enchantment registry; a {@code level} of
 * zero or below cancels the running job instead.
 */
public record StartEnchantDownloadPayload(BlockPos pos, int enchantmentId, int level) implements CustomPacketPayload {

    public static final Type<StartEnchantDownloadPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("datacenter", "start_enchant_download"));

    /** Wire order: position, enchantment id, level. */
    public static final StreamCodec<RegistryFriendlyByteBuf, StartEnchantDownloadPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, StartEnchantDownloadPayload::pos,
                    ByteBufCodecs.VAR_INT, StartEnchantDownloadPayload::enchantmentId,
                    ByteBufCodecs.VAR_INT, StartEnchantDownloadPayload::level,
                    StartEnchantDownloadPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
