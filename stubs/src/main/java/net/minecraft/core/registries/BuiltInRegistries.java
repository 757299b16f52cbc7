// Stand-in for Minecraft's BuiltInRegistries: the host's one process-wide set of registries, ids <-> objects.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

public final class BuiltInRegistries {
    private static final ResourceLocation AIR = ResourceLocation.withDefaultNamespace("air");

    /** The registry of registries; also holds the datapack registries and the enchantment registry. */
    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));

    // Declared in the order registration runs: components and sounds, then blocks, items and what needs them.
    public static final Registry<SoundEvent> SOUND_EVENT = add(new MappedRegistry<>(Registries.SOUND_EVENT));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE =
            add(new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE));
    public static final Registry<Fluid> FLUID =
            add(new MappedRegistry<>(Registries.FLUID, ResourceLocation.withDefaultNamespace("empty")));
    public static final Registry<Block> BLOCK = add(new MappedRegistry<>(Registries.BLOCK, AIR));
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(new MappedRegistry<>(Registries.ENTITY_TYPE));
    public static final Registry<Item> ITEM = add(new MappedRegistry<>(Registries.ITEM, AIR));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE =
            add(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new MappedRegistry<>(Registries.MENU));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));

    static {
        // Vanilla's datapack registry of enchantments: read from data/<ns>/enchantment/*.json on first use.
        add(new DataPackRegistryEvent.DataPackRegistry<>(Registries.ENCHANTMENT, Enchantment.DIRECT_CODEC));
    }

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> add(MappedRegistry<T> registry) {
        Registry.register(REGISTRY, registry.key().location(), registry);
        return registry;
    }

    /** Host helper: the registry for a key, created empty (and listed in REGISTRY) on first request. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> getOrCreate(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) REGISTRY.getOptional(key.location())
                .orElseGet(() -> add(new MappedRegistry<>(key)));
    }
}
