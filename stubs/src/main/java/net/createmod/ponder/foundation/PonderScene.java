// Stand-in for a built Ponder scene: what its storyboard recorded, for the component and schematic it shows.
package net.createmod.ponder.foundation;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.minecraft.resources.ResourceLocation;

public record PonderScene(ResourceLocation component, ResourceLocation schematicLocation,
                          boolean schematicFound, SceneBuilder recorded) {
    public String title() {
        return recorded.getTitle();
    }
}
