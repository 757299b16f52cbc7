// Stand-in for Ponder's multi-component scene builder: adds one storyboard to every component of a group.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.api.scene.PonderStoryBoard;

public interface MultiSceneBuilder {
    /** {@code schematicPath} is a path in the plugin's namespace, under {@code assets/<ns>/ponder/}. */
    MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard);
}
