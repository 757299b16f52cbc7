// Stand-in for Ponder's scene builder: records a scene's title (other storyboard steps are no-ops).
package net.createmod.ponder.api.scene;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;

public class SceneBuilder {
    @Nullable private String title;
    private final World world = new World();

    public void title(String sceneId, String title) {
        this.title = title;
    }

    public void showBasePlate() {
    }

    public World world() {
        return world;
    }

    // ----- what the storyboard put in the scene -----

    @Nullable
    public String getTitle() {
        return title;
    }

    public final class World {
        public void showSection(Selection selection, Direction fadeInDirection) {
        }
    }
}
