// Stand-in for Minecraft's ServerAdvancementManager: the server's advancements by id (none unless added).
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }

    /** Makes an advancement known to the server. */
    public void add(AdvancementHolder holder) {
        advancements.put(holder.id(), holder);
    }
}
