// Stand-in for Minecraft's Fluid: a fluid kind, compared by identity.
package net.minecraft.world.level.material;

public abstract class Fluid {
    public boolean isSame(Fluid other) {
        return other == this;
    }

    public boolean isSource() {
        return true;
    }
}
