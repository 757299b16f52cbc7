// Stand-in for Minecraft's LevelLightEngine: light is not simulated, so there is never pending light work.
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
    public boolean hasLightWork() {
        return false;
    }
}
