// Stand-in for the model manager: the headless host bakes no models, so every lookup gives the missing model.
package net.minecraft.client.resources.model;

public class ModelManager {
    private static final BakedModel MISSING = new BakedModel() {
        @Override
        public String toString() {
            return "missing";
        }
    };

    public BakedModel getModel(ModelResourceLocation id) {
        return MISSING;
    }

    public BakedModel getMissingModel() {
        return MISSING;
    }
}
