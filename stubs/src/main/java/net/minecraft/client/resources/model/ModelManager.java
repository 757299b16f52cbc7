// Stand-in for the model manager: the headless host bakes no geometry; a model registered as additional
// gets a baked stand-in that only knows its id, and every other lookup gives the missing model.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ModelManager {
    private static final BakedModel MISSING = new BakedModel() {
        @Override
        public String toString() {
            return "missing";
        }
    };

    private final Set<ModelResourceLocation> additional = new HashSet<>();
    private final Map<ModelResourceLocation, BakedModel> baked = new HashMap<>();

    /** The set the model-loading event fills with extra standalone models. */
    public Set<ModelResourceLocation> additional() {
        return additional;
    }

    public BakedModel getModel(ModelResourceLocation id) {
        if (!additional.contains(id)) return MISSING;
        return baked.computeIfAbsent(id, key -> new BakedModel() {
            @Override
            public String toString() {
                return key.toString();
            }
        });
    }

    public BakedModel getMissingModel() {
        return MISSING;
    }
}
