// Stand-in for Ponder's storyboard entry: one storyboard bound to one component, with its schematic.
package net.createmod.ponder.foundation.registration;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

public record PonderStoryBoardEntry(ResourceLocation component, ResourceLocation schematicLocation,
                                    PonderStoryBoard board, String namespace) {
}
