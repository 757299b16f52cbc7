// Stand-in for the model manager: bakes the extra models registered at load when their JSON exists.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ModelEvent;

public class ModelManager {
    /** A model that was found and loaded; it keeps its id. */
    public record LoadedModel(ModelResourceLocation id) implements BakedModel {}

    private static final BakedModel MISSING = new BakedModel() {
        @Override
        public String toString() {
            return "missing";
        }
    };

    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public BakedModel getModel(ModelResourceLocation id) {
        return models.getOrDefault(id, MISSING);
    }

    public BakedModel getMissingModel() {
        return MISSING;
    }

    /**
     * Host hook for a resource reload: posts {@link ModelEvent.RegisterAdditional} on the given bus,
     * then bakes every registered standalone model whose {@code models/<path>.json} exists.
     */
    public void reload(IEventBus modBus, ResourceManager resources) {
        Set<ModelResourceLocation> extra = new LinkedHashSet<>();
        modBus.post(new ModelEvent.RegisterAdditional(extra));
        models.clear();
        for (ModelResourceLocation id : extra) {
            ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.id().getNamespace(),
                    "models/" + id.id().getPath() + ".json");
            if (resources.getResource(file).isPresent()) models.put(id, new LoadedModel(id));
        }
    }
}
