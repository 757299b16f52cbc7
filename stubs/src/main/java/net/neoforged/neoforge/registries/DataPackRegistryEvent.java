// Stand-in for NeoForge's DataPackRegistryEvent: declares registries that load data/<ns>/<registry>/*.json.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.net.URL;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ClasspathData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DataPackRegistryEvent extends Event implements IModBusEvent {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataPackRegistryEvent.class);

    /** Posted by the host on the mod bus at load; each declared registry joins BuiltInRegistries.REGISTRY. */
    public static final class NewRegistry extends DataPackRegistryEvent {
        /** The network codec is kept for the (in-process) sync; the host's client shares the server's registry. */
        public <T> void dataPackRegistry(ResourceKey<Registry<T>> registryKey, Codec<T> codec, Codec<T> networkCodec) {
            if (BuiltInRegistries.REGISTRY.containsKey(registryKey.location())) {
                throw new IllegalStateException("Registry " + registryKey.location() + " is already declared");
            }
            Registry.register(BuiltInRegistries.REGISTRY, registryKey.location(), new DataPackRegistry<>(registryKey, codec));
        }
    }

    /**
     * A registry that reads its entries through its codec from the classpath the first time it is used.
     * Host helper: vanilla's own datapack registries (enchantments) are built from it too.
     */
    public static final class DataPackRegistry<T> extends MappedRegistry<T> {
        private final Codec<T> codec;
        private boolean loaded;

        public DataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec) {
            super(key);
            this.codec = codec;
        }

        @Override
        protected synchronized void ensureLoaded() {
            if (loaded) return;
            loaded = true;
            ResourceLocation reg = key().location();
            String folder = "minecraft".equals(reg.getNamespace()) ? reg.getPath() : reg.getNamespace() + "/" + reg.getPath();
            for (Map.Entry<ResourceLocation, URL> file : ClasspathData.list(folder).entrySet()) {
                ResourceLocation id = file.getKey();
                try {
                    codec.parse(JsonOps.INSTANCE, ClasspathData.readJson(file.getValue()))
                            .resultOrPartial(msg -> LOGGER.error("Skipping {} entry {}: {}", reg, id, msg))
                            .ifPresent(value -> register(ResourceKey.create(key(), id), value));
                } catch (RuntimeException e) {
                    LOGGER.error("Skipping {} entry {}: {}", reg, id, e.toString());
                }
            }
            LOGGER.info("Loaded {} entries into datapack registry {}", size(), reg);
        }
    }
}
