// Stand-in for Minecraft's Registry: a two-way map id <-> value with numeric ids and holders.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The id of a value, or null (the default id in a defaulted registry) when it is not registered. */
    ResourceLocation getKey(T value);

    /** The numeric id (registration order), or -1. */
    int getId(T value);

    /** The value of a numeric id, or null (the default value in a defaulted registry). */
    T byId(int id);

    /** The value of an id, or null (the default value in a defaulted registry). */
    T get(ResourceLocation id);

    /** The value registered under the id; empty when absent (never the default value). */
    Optional<T> getOptional(ResourceLocation id);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    int size();

    Optional<Holder.Reference<T>> getHolder(int id);

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    Stream<Holder.Reference<T>> holders();

    /** The registered holder of a value, or a direct holder when it is not registered. */
    Holder<T> wrapAsHolder(T value);

    HolderLookup.RegistryLookup<T> asLookup();

    static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        writable(registry).register(ResourceKey.create(writable(registry).key(), id), value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        Registry.<V>writable(registry).register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return Registry.<T>writable(registry).register(ResourceKey.create(registry.key(), id), value);
    }

    @SuppressWarnings("unchecked")
    private static <T> MappedRegistry<T> writable(Registry<?> registry) {
        return (MappedRegistry<T>) registry;
    }
}
