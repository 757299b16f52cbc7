/*
 * Carries a trading-terminal order as four ints and a long. NetworkHandler runs it only when
 * containerId equals the id of the sender's open TradingTerminalMenu, and then passes coin, side,
 * mode and amount to execute.
 */
package com.example.datacenter.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: place a trading-terminal order. */
public record TradeOrderPayload(
        int containerId,
        int coin,
        int side,
        int mode,
        long amount) implements CustomPacketPayload {

    /**
     * This channel id is registered as optional, so a peer without it can still connect.
     */
    public static final Type<TradeOrderPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("datacenter", "trade_order"));

    /**
     * The order here is the wire order. containerId comes first and is checked by the handler, and
     * every int is variable-length.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TradeOrderPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TradeOrderPayload::containerId,
                    ByteBufCodecs.VAR_INT, TradeOrderPayload::coin,
                    ByteBufCodecs.VAR_INT, TradeOrderPayload::side,
                    ByteBufCodecs.VAR_INT, TradeOrderPayload::mode,
                    ByteBufCodecs.VAR_LONG, TradeOrderPayload::amount,
                    TradeOrderPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
