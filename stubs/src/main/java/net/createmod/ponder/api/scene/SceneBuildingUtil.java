// Stand-in for Ponder's scene helpers: selections inside the schematic.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;

public class SceneBuildingUtil {
    private final int size;
    private final Select select = new Select();

    /** Helpers over a square base plate {@code size} blocks wide. */
    public SceneBuildingUtil(int size) {
        this.size = size;
    }

    public Select select() {
        return select;
    }

    public final class Select {
        public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
            return new Selection(new BlockPos(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2)),
                    new BlockPos(Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2)));
        }

        public Selection everywhere() {
            return fromTo(0, 0, 0, size - 1, size - 1, size - 1);
        }
    }
}
