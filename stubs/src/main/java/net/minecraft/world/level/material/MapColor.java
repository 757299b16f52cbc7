// Stand-in for Minecraft's MapColor: a block's colour on maps (id and RGB).
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor SNOW = new MapColor(8, 0xFFFFFF);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor WOOL = new MapColor(3, 0xC7C7C7);
    public static final MapColor PLANT = new MapColor(7, 0x007C00);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor COLOR_PINK = new MapColor(20, 0xF27FA5);
    public static final MapColor COLOR_GRAY = new MapColor(21, 0x4C4C4C);
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor(22, 0x999999);
    public static final MapColor COLOR_CYAN = new MapColor(23, 0x4C7F99);
    public static final MapColor COLOR_PURPLE = new MapColor(24, 0x7F3FB2);
    public static final MapColor COLOR_BLUE = new MapColor(25, 0x334CB2);
    public static final MapColor COLOR_YELLOW = new MapColor(18, 0xE5E533);
    public static final MapColor TERRACOTTA_ORANGE = new MapColor(37, 0x9F5224);

    public final int id;
    public final int col;

    /**
     * Minecraft's constructor also checks the id range and records the colour in an id table for
     * byId lookups; this one does neither.
     */
    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
