// Stand-in for Ponder's scene registry: collects the entries a plugin registers for its namespace.
package net.createmod.ponder.foundation.registration;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.registration.MultiSceneBuilder;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

/**
 * Appends one entry per component to the caller's list for each storyboard added, resolving the
 * schematic path in the plugin's namespace.
 */
public class PonderSceneRegistry implements PonderSceneRegistrationHelper<ResourceLocation> {
    private final String namespace;
    private final List<PonderStoryBoardEntry> entries;

    public PonderSceneRegistry(String namespace, List<PonderStoryBoardEntry> entries) {
        this.namespace = namespace;
        this.entries = entries;
    }

    @Override
    public MultiSceneBuilder forComponents(Iterable<? extends ResourceLocation> components) {
        List<ResourceLocation> ids = new ArrayList<>();
        components.forEach(ids::add);
        return new MultiSceneBuilder() {
            @Override
            public MultiSceneBuilder addStoryBoard(String schematicPath, net.createmod.ponder.api.scene.PonderStoryBoard board) {
                ResourceLocation schematic = ResourceLocation.fromNamespaceAndPath(namespace, schematicPath);
                for (ResourceLocation id : ids) entries.add(new PonderStoryBoardEntry(id, schematic, board, namespace));
                return this;
            }
        };
    }
}
