// Stand-in for Ponder's index: runs the added plugins' scene registration and builds scenes from the entries.
package net.createmod.ponder.foundation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.registration.PonderSceneRegistry;
import net.createmod.ponder.foundation.registration.PonderStoryBoardEntry;
import net.minecraft.resources.ResourceLocation;

public final class PonderIndex {
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final List<PonderStoryBoardEntry> ENTRIES = new ArrayList<>();

    private PonderIndex() {
    }

    public static void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
    }

    /** Runs every plugin's scene registration (again, from scratch). */
    public static void registerAll() {
        ENTRIES.clear();
        for (PonderPlugin plugin : PLUGINS) {
            plugin.registerScenes(new PonderSceneRegistry(plugin.getModId(), ENTRIES));
        }
    }

    /** Builds the scenes of one component by running their storyboards. */
    public static List<PonderScene> scenesFor(ResourceLocation component) {
        List<PonderScene> out = new ArrayList<>();
        for (PonderStoryBoardEntry e : ENTRIES) {
            if (e.component().equals(component)) out.add(build(e));
        }
        return out;
    }

    /** Runs the entry's storyboard on a fresh recording scene over its schematic. */
    public static PonderScene build(PonderStoryBoardEntry entry) {
        ResourceLocation s = entry.schematicLocation();
        String path = "assets/" + s.getNamespace() + "/ponder/" + s.getPath() + ".nbt";
        boolean found;
        try (InputStream in = PonderIndex.class.getClassLoader().getResourceAsStream(path)) {
            found = in != null;
        } catch (IOException e) {
            found = false;
        }
        SceneBuilder scene = new SceneBuilder();
        entry.board().program(scene, new SceneBuildingUtil(plateSize(s.getPath())));
        return new PonderScene(entry.component(), s, found, scene);
    }

    /** The base plate width named by a "pad_N" schematic, 5 otherwise. */
    private static int plateSize(String path) {
        int cut = path.lastIndexOf('_');
        try {
            return cut >= 0 ? Integer.parseInt(path.substring(cut + 1)) : 5;
        } catch (NumberFormatException e) {
            return 5;
        }
    }
}
