// Stand-in for Minecraft's MappedRegistry: the writable registry behind every Registry of the host.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    /** Id answered for unknown values and value answered for unknown ids, when the registry has a default. */
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** Hook run before every read; datapack registries fill themselves here on first use. */
    protected void ensureLoaded() {
    }

    /**
     * There is no frozen state here, so entries can be added at any time; Minecraft's
     * MappedRegistry throws on registration once it is frozen.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (value == null) throw new NullPointerException("Null value for " + entryKey);
        if (byLocation.containsKey(entryKey.location())) {
            throw new IllegalStateException("Duplicate registration " + entryKey.location() + " in " + key.location());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + key.location() + ": " + entryKey.location());
        }
        Holder.Reference<T> ref = new Holder.Reference<>(entryKey, value);
        byLocation.put(entryKey.location(), ref);
        byValue.put(value, ref);
        toId.put(value, byId.size());
        byId.add(ref);
        return ref;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public ResourceLocation getKey(T value) {
        ensureLoaded();
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultId;
    }

    @Override
    public int getId(T value) {
        ensureLoaded();
        Integer id = toId.get(value);
        // An unknown value gives -1 even when the registry has a default; Minecraft's defaulted
        // registry answers the default entry's id instead.
        return id != null ? id : -1;
    }

    @Override
    public T byId(int id) {
        ensureLoaded();
        return id >= 0 && id < byId.size() ? byId.get(id).value() : defaultValue();
    }

    @Override
    public T get(ResourceLocation id) {
        ensureLoaded();
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        return ref != null ? ref.value() : defaultValue();
    }

    private T defaultValue() {
        Holder.Reference<T> ref = defaultId == null ? null : byLocation.get(defaultId);
        return ref != null ? ref.value() : null;
    }

    @Override
    public Optional<T> getOptional(ResourceLocation id) {
        ensureLoaded();
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        return ref != null ? Optional.of(ref.value()) : Optional.empty();
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        ensureLoaded();
        return byLocation.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        ensureLoaded();
        // The result is a snapshot copy, so later registrations do not show in it; Minecraft
        // returns an unmodifiable live view of its key map.
        return Collections.unmodifiableSet(new LinkedHashSet<>(byLocation.keySet()));
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        ensureLoaded();
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byId) out.add(new AbstractMap.SimpleImmutableEntry<>(ref.key(), ref.value()));
        return Collections.unmodifiableSet(out);
    }

    @Override
    public int size() {
        ensureLoaded();
        return byId.size();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(int id) {
        ensureLoaded();
        return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        ensureLoaded();
        return Optional.ofNullable(byLocation.get(entryKey.location()));
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        ensureLoaded();
        return List.copyOf(byId).stream();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        ensureLoaded();
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() {
                return key;
            }

            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
                return getHolder(entryKey);
            }

            @Override
            public Stream<Holder.Reference<T>> listElements() {
                return holders();
            }
        };
    }

    @Override
    public Iterator<T> iterator() {
        ensureLoaded();
        List<T> values = new ArrayList<>(byId.size());
        for (Holder.Reference<T> ref : byId) values.add(ref.value());
        return values.iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
