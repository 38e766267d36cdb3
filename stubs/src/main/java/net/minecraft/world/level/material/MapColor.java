// Stand-in for Minecraft 1.20.1: MapColor.
package net.minecraft.world.level.material;

/** A block's colour on maps: an id and an RGB value. */
public class MapColor {
    /** sand */
    public static final MapColor f_283761_ = new MapColor(2, 0xF7E9A3);
    /** color_red */
    public static final MapColor f_283913_ = new MapColor(28, 0x993333);
    /** wool */
    public static final MapColor f_283919_ = new MapColor(3, 0xC7C7C7);

    public final int id;

    private MapColor(int id, int col) {
        // The RGB value is dropped; Minecraft keeps it.
        this.id = id;
    }
}
