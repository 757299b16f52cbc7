// Stand-in for Ponder's scene builder: records a scene's title, shown sections, texts and length.
package net.createmod.ponder.api.scene;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class SceneBuilder {
    /** A text box shown at {@code startTick} for {@code duration} ticks. */
    public record Text(String text, int startTick, int duration, @Nullable Vec3 pointAt) {}

    @Nullable private String sceneId;
    @Nullable private String title;
    private boolean basePlateShown;
    private int ticks;
    private int keyframes;
    private final List<Selection> shownSections = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();
    private final Overlay overlay = new Overlay();
    private final World world = new World();

    public void title(String sceneId, String title) {
        this.sceneId = sceneId;
        this.title = title;
    }

    public void showBasePlate() {
        basePlateShown = true;
    }

    public void idle(int ticks) {
        this.ticks += Math.max(0, ticks);
    }

    public void idleSeconds(int seconds) {
        idle(seconds * 20);
    }

    public void addKeyframe() {
        keyframes++;
    }

    public Overlay overlay() {
        return overlay;
    }

    public World world() {
        return world;
    }

    // ----- what the storyboard put in the scene -----

    @Nullable
    public String getSceneId() {
        return sceneId;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public boolean isBasePlateShown() {
        return basePlateShown;
    }

    public int getLengthTicks() {
        return ticks;
    }

    public int getKeyframes() {
        return keyframes;
    }

    public List<Selection> getShownSections() {
        return List.copyOf(shownSections);
    }

    public List<Text> getTexts() {
        return List.copyOf(texts);
    }

    public final class Overlay {
        public TextBuilder showText(int duration) {
            return new TextBuilder(ticks, duration);
        }
    }

    public final class World {
        public void showSection(Selection selection, Direction fadeInDirection) {
            shownSections.add(selection);
        }
    }

    /** Builds one text box; it is added to the scene when its text is set. */
    public final class TextBuilder {
        private final int start;
        private final int duration;
        private int index = -1;

        TextBuilder(int start, int duration) {
            this.start = start;
            this.duration = duration;
        }

        public TextBuilder text(String text) {
            index = texts.size();
            texts.add(new Text(text, start, duration, null));
            return this;
        }

        public TextBuilder pointAt(Vec3 target) {
            if (index >= 0) {
                Text t = texts.get(index);
                texts.set(index, new Text(t.text(), t.startTick(), t.duration(), target));
            }
            return this;
        }

        public TextBuilder placeNearTarget() {
            return this;
        }

        public TextBuilder attachKeyFrame() {
            keyframes++;
            return this;
        }
    }
}
