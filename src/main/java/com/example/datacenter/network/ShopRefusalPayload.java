package com.example.datacenter.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server → client: why a shop action was refused. The reason is one string made by
 * {@link #keyed}: a translation key followed by its arguments, each part separated by
 * {@link #SEPARATOR}. The client splits it again and shows the translated text.
 */
public record ShopRefusalPayload(String reason) implements CustomPacketPayload {

    /** Separates the key from each argument inside {@link #reason()}. */
    public static final char SEPARATOR = '\u001f';

    public static final Type<ShopRefusalPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("datacenter", "shop_refusal"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShopRefusalPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, ShopRefusalPayload::reason,
                    ShopRefusalPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Packs a translation key and its arguments (as text) into one reason string. */
    public static String keyed(String translationKey, Object... args) {
        StringBuilder out = new StringBuilder(translationKey);
        for (Object arg : args) {
            out.append(SEPARATOR).append(String.valueOf(arg));
        }
        return out.toString();
    }

    /** Sends the reason, only if the player's client registered this optional channel. */
    public static void send(ServerPlayer sp, String reason) {
        if (sp.connection.hasChannel(TYPE)) {
            PacketDistributor.sendToPlayer(sp, new ShopRefusalPayload(reason));
        }
    }
}
