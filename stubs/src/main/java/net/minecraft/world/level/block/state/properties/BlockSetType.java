// Stand-in for Minecraft's BlockSetType: the material family of doors and trapdoors.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name, boolean canOpenByHand) {
    public static final BlockSetType COPPER = new BlockSetType("copper", true);
    public static final BlockSetType OAK = new BlockSetType("oak", true);
}
