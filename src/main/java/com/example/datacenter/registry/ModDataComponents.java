package com.example.datacenter.registry;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's item data components. Each is saved with the stack and sent to clients. Ids are
 * part of saved worlds, and {@code datacenter:grade} is also set by other mods and {@code /give}.
 */
public class ModDataComponents {

    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents("datacenter");

    /** The pack part id carried by the generic {@code datacenter:part} item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> PART_ID =
            DATA_COMPONENTS.registerComponentType("part_id", builder -> builder
                    .persistent(ResourceLocation.CODEC)
                    .networkSynchronized(ResourceLocation.STREAM_CODEC));

    /** Purchase date, as an epoch day, for the warranty. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> PURCHASED_DAY =
            DATA_COMPONENTS.registerComponentType("purchased_day", builder -> builder
                    .persistent(Codec.LONG)
                    .networkSynchronized(ByteBufCodecs.VAR_LONG));

    /** Warranty length in days from {@link #PURCHASED_DAY}. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> WARRANTY_DAYS =
            DATA_COMPONENTS.registerComponentType("warranty_days", builder -> builder
                    .persistent(Codec.intRange(0, Integer.MAX_VALUE))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** Part grade: 0 Standard, 1 Select, 2 Prime. Readers clamp the value. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> GRADE =
            DATA_COMPONENTS.registerComponentType("grade", builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** Wear of a prebuilt unit in permille; 1000 and above is dead. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> WEAR =
            DATA_COMPONENTS.registerComponentType("wear", builder -> builder
                    .persistent(Codec.intRange(0, Integer.MAX_VALUE))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** How often the part was refurbished (second-hand stock). */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> REFURBISHED =
            DATA_COMPONENTS.registerComponentType("refurbished", builder -> builder
                    .persistent(Codec.intRange(0, Integer.MAX_VALUE))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** The price paid, in USD cents; it caps the sell-back price. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> PAID_CENTS =
            DATA_COMPONENTS.registerComponentType("paid_cents", builder -> builder
                    .persistent(Codec.intRange(0, Integer.MAX_VALUE))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    private ModDataComponents() {
    }

    public static void register(IEventBus modEventBus) {
        DATA_COMPONENTS.register(modEventBus);
    }
}
