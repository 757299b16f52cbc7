// Stand-in for Minecraft's TagKey: a named tag of a registry; membership loads from data/<ns>/tags/ files.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ClasspathData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    /** Resolved member ids per tag, loaded once per process. */
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /**
     * Host lookup: whether the entry with this id is in the tag, per the classpath files
     * data/&lt;ns&gt;/tags/&lt;registry&gt;/&lt;path&gt;.json ({"values": [ids or #tags]}).
     */
    public boolean contains(ResourceLocation id) {
        // Vanilla binds tag members to registry entries on data reload, while this stub reads the
        // classpath files on the first query and caches them for the whole process.
        return MEMBERS.computeIfAbsent(this, k -> k.resolve(new HashSet<>())).contains(id);
    }

    private Set<ResourceLocation> resolve(Set<ResourceLocation> visiting) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        // A tag that is reached again adds no members here, while vanilla tag loading rejects such
        // cycles.
        if (!visiting.add(location)) return out;
        ResourceLocation reg = registry.location();
        String folder = "minecraft".equals(reg.getNamespace()) ? reg.getPath() : reg.getNamespace() + "/" + reg.getPath();
        for (URL url : ClasspathData.all("data/" + location.getNamespace() + "/tags/" + folder + "/"
                + location.getPath() + ".json")) {
            JsonObject json = ClasspathData.readJson(url).getAsJsonObject();
            if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
            for (JsonElement e : json.getAsJsonArray("values")) {
                String ref = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                if (ref.startsWith("#")) {
                    out.addAll(new TagKey<>(registry, ResourceLocation.parse(ref.substring(1))).resolve(visiting));
                } else {
                    out.add(ResourceLocation.parse(ref));
                }
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.location() + " / " + location + "]";
    }
}
