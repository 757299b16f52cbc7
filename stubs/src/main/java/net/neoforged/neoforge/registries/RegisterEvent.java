// Stand-in for NeoForge's RegisterEvent: posted on the mod bus once per registry; listeners add their entries.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    /** Registries that others depend on go first; anything not listed follows in creation order. */
    private static final List<ResourceLocation> ORDER = List.of(
            Registries.SOUND_EVENT.location(), Registries.DATA_COMPONENT_TYPE.location(),
            ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_type"), Registries.FLUID.location(),
            Registries.BLOCK.location(), ResourceLocation.withDefaultNamespace("entity_type"), Registries.ITEM.location(),
            Registries.BLOCK_ENTITY_TYPE.location(), Registries.MENU.location(), Registries.CREATIVE_MODE_TAB.location());

    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** Adds one entry if this event is for {@code key}'s registry; does nothing otherwise. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<T> valueSupplier) {
        if (key.location().equals(registryKey.location())) {
            Registry.register((Registry<T>) registry, ResourceKey.create(key, id), valueSupplier.get());
        }
    }

    /**
     * Host helper: posts one RegisterEvent per registry on the mod bus, in dependency order (sounds and
     * components, blocks, items, block entities, menus, creative tabs, then the rest). Datapack registries
     * and the enchantment registry are not posted; they are filled from data files.
     */
    public static void postAll(IEventBus modBus) {
        List<Registry<?>> registries = new ArrayList<>();
        for (Registry<?> r : BuiltInRegistries.REGISTRY) {
            if (r instanceof DataPackRegistryEvent.DataPackRegistry<?> || r.key() == Registries.ENCHANTMENT) continue;
            registries.add(r);
        }
        registries.sort(Comparator.comparingInt(r -> {
            int i = ORDER.indexOf(r.key().location());
            return i < 0 ? ORDER.size() : i;
        }));
        for (Registry<?> r : registries) modBus.post(new RegisterEvent(r.key(), r));
    }
}
