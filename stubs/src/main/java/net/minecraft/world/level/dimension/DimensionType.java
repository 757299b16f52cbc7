// Stand-in for Minecraft's DimensionType: the facts of a dimension the mod reads.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean ultraWarm, boolean hasSkyLight, int minY, int height) {
    public static final DimensionType OVERWORLD = new DimensionType(false, true, -64, 384);
}
