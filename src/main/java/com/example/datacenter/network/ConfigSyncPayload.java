package com.example.datacenter.network;

import com.example.datacenter.ConfigSync;
import com.example.datacenter.shop.ShopCategory;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server→client sync of the tunable shop + mining config ({@link ConfigSync}).
 *
 * <p>On login, {@link #onPlayerLoggedIn} pushes the server's effective values to the joining player, so a
 * client prices against the same config as the server. Over a memory (single-player) connection the
 * received values are ignored, since client and server already share them.</p>
 */
public record ConfigSyncPayload(ConfigSync.Values values) implements CustomPacketPayload {

    public static final Type<ConfigSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("datacenter", "config_sync"));

    /** Upper bound on the number of category names on the wire. */
    private static final int MAX_CATEGORIES = 64;

    /**
     * Decoding rejects a list longer than MAX_CATEGORIES. The mapStream widens the plain-buffer
     * codec to RegistryFriendlyByteBuf.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, List<String>> NAMES =
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(MAX_CATEGORIES)).mapStream(b -> b);

    /**
     * Hand-written rather than {@code StreamCodec.composite}, which cannot take this many fields. The
     * encoder only writes real {@link ShopCategory} names (unknowns are dropped silently).
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // The decoder reads fields in exactly this order. A new field must go in the same
                // position on both sides.
                ConfigSync.Values v = payload.values();
                buf.writeDouble(v.sellBackFactor());
                buf.writeDouble(v.annualDepreciation());
                buf.writeDouble(v.usedFloor());
                buf.writeDouble(v.priceMultiplier());
                buf.writeVarInt(v.newStockYears());
                buf.writeBoolean(v.arcadeCatalog());
                // Filtering here keeps the list within MAX_CATEGORIES, so the receiving decoder
                // never rejects it.
                NAMES.encode(buf, validCategories(v.craftedCategories()));
                // blueprint pricing knobs, so the client prices blueprints like the server
                buf.writeDouble(v.blueprintPriceFactor());
                buf.writeDouble(v.gradePowerFactorSelect());
                buf.writeDouble(v.gradePowerFactorPrime());
                buf.writeDouble(v.blueprintLaunchPremium());
                buf.writeDouble(v.blueprintPremiumHalfLifeDays());
            },
            buf -> {
                // This mirrors the write order above, field for field.
                double sellBack = buf.readDouble();
                double annual = buf.readDouble();
                double floor = buf.readDouble();
                double multiplier = buf.readDouble();
                int years = buf.readVarInt();
                boolean arcade = buf.readBoolean();
                List<String> categories = NAMES.decode(buf);
                double blueprintPriceFactor = buf.readDouble();
                double selectPower = buf.readDouble();
                double primePower = buf.readDouble();
                double launchPremium = buf.readDouble();
                double halfLifeDays = buf.readDouble();
                return new ConfigSyncPayload(new ConfigSync.Values(
                        sellBack, annual, floor, multiplier, years, arcade, categories,
                        blueprintPriceFactor, selectPower, primePower,
                        launchPremium, halfLifeDays));
            });

    /** The bounded, de-duplicated category names a wire payload may carry. */
    public static List<String> validCategories(List<String> names) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (String name : names) {
            // Nulls are skipped. Once 64 names are kept, the rest are ignored, but the loop still
            // runs to the end.
            if (name == null || out.size() >= MAX_CATEGORIES) continue;
            try {
                // Trimming and upper-casing let " x " and "X" both map to X. The LinkedHashSet
                // drops repeats and keeps first-seen order.
                out.add(ShopCategory.valueOf(name.trim().toUpperCase(Locale.ROOT)).name());
            } catch (IllegalArgumentException ignored) {
                // not a real category - skipped
            }
        }
        // The result is unmodifiable.
        return List.copyOf(out);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(ConfigSyncPayload payload, IPayloadContext context) {
        // a memory connection shares its process with the server, which already holds these values
        if (context.connection().isMemoryConnection()) {
            return;
        }
        // enqueueWork runs ConfigSync.set on the main thread, not the network thread this handler
        // is called on.
        context.enqueueWork(() -> ConfigSync.set(payload.values()));
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(
            PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.connection.hasChannel(TYPE)) return; // clients without the channel get nothing
        // This handler sends only at login; a later config change is not pushed from here.
        PacketDistributor.sendToPlayer(player, new ConfigSyncPayload(ConfigSync.Values.local()));
    }
}
