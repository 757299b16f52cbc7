/*
 * During additional-model registration, scans the datacenter namespace's models/block resources
 * for files ending in _run.json and registers each one as a standalone model. It also maps the
 * model name, with the suffix removed, to that model's location. The renderer later calls
 * running(itemPath) to get the baked model for an item path. That lookup only finds something once
 * registration has filled the map and the model manager has baked the models.
 */
package com.example.datacenter.client.render;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * Loads the spinning variants ({@code <model>_run.json}) as additional
 * models and hands them out per item path. A pack without them simply
 * renders every bay statically.
 */
@EventBusSubscriber(modid = "datacenter", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AsicRunModels {

    private static final String SUFFIX = "_run";

    private AsicRunModels() {}

    /**
     * Keys are model names without the suffix; values are the standalone locations registered for
     * them.
     */
    private static final Map<String, ModelResourceLocation> LOADED = new HashMap<>();

    @SubscribeEvent
    static void onRegister(ModelEvent.RegisterAdditional event) {
        // Cleared first so entries from an earlier registration pass do not outlive it.
        LOADED.clear();
        Minecraft.getInstance().getResourceManager()
                .listResources("models/block",
                        id -> id.getNamespace().equals("datacenter")
                                && id.getPath().endsWith(SUFFIX + ".json"))
                .keySet().forEach(id -> {
                    String path = id.getPath();
                    // Example: models/block/foo_run.json gives the name foo_run.
                    String name = path.substring("models/block/".length(),
                            path.length() - ".json".length());
                    // Models in subfolders are skipped; only files directly under models/block
                    // count.
                    if (name.contains("/")) return;
                    ModelResourceLocation mrl = ModelResourceLocation.standalone(
                            ResourceLocation.fromNamespaceAndPath("datacenter",
                                    "block/" + name));
                    // The key drops the suffix, so foo_run is stored under foo and found by the
                    // item path foo.
                    LOADED.put(name.substring(0, name.length() - SUFFIX.length()), mrl);
                    event.register(mrl);
                });
    }

    /** Spinning variant for an item path, or null when no pack ships one. */
    public static BakedModel running(String itemPath) {
        ModelResourceLocation mrl = LOADED.get(itemPath);
        if (mrl == null) return null;
        ModelManager manager = Minecraft.getInstance().getModelManager();
        BakedModel model = manager.getModel(mrl);
        // The model manager hands back its missing model for an unbaked location, so that case is
        // turned into null to let callers fall back to the static render.
        return model == manager.getMissingModel() ? null : model;
    }
}
