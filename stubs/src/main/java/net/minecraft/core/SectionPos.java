// Stand-in for Minecraft's SectionPos: block to 16-block section coordinate conversion.
package net.minecraft.core;

public class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int blockCoord) {
        return blockCoord >> 4;
    }
}
