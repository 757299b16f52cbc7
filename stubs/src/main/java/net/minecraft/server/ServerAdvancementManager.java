// Stand-in for Minecraft's ServerAdvancementManager: the advancements that the data/<ns>/advancement/ files on the
// classpath define, each reduced to the names of its criteria.
package net.minecraft.server;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ClasspathData;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() {
        for (Map.Entry<ResourceLocation, URL> file : ClasspathData.list("advancement").entrySet()) {
            advancements.put(file.getKey(), new AdvancementHolder(file.getKey(), new Advancement(
                    ClasspathData.readJson(file.getValue()).getAsJsonObject().getAsJsonObject("criteria").keySet())));
        }
    }

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }
}
