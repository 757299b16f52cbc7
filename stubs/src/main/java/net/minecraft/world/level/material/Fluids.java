// Stand-in for Minecraft's Fluids: the vanilla fluids the mod names, registered at class load.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only the empty fluid and the two water forms are registered, without Minecraft's lava and
 * flowing lava; both water forms share one class here.
 */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid() {
        @Override
        public boolean isSource() {
            return false;
        }
    });
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Water());
    public static final FlowingFluid WATER = register("water", new Water());

    private Fluids() {
    }

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }

    private static final class Water extends FlowingFluid {
        @Override
        public Fluid getSource() {
            return WATER;
        }

        @Override
        public Fluid getFlowing() {
            return FLOWING_WATER;
        }
    }
}
