// Stand-in for Ponder's scene helpers: grid positions, selections and vectors inside the schematic.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class SceneBuildingUtil {
    private final int size;
    private final Grid grid = new Grid();
    private final Select select = new Select();
    private final Vectors vector = new Vectors();

    /** Helpers over a square base plate {@code size} blocks wide. */
    public SceneBuildingUtil(int size) {
        this.size = size;
    }

    public Grid grid() {
        return grid;
    }

    public Select select() {
        return select;
    }

    public Vectors vector() {
        return vector;
    }

    public final class Grid {
        public BlockPos at(int x, int y, int z) {
            return new BlockPos(x, y, z);
        }
    }

    public final class Select {
        public Selection position(int x, int y, int z) {
            BlockPos p = new BlockPos(x, y, z);
            return new Selection(p, p);
        }

        public Selection position(BlockPos pos) {
            return new Selection(pos, pos);
        }

        public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
            return new Selection(new BlockPos(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2)),
                    new BlockPos(Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2)));
        }

        public Selection layer(int y) {
            return fromTo(0, y, 0, size - 1, y, size - 1);
        }

        public Selection everywhere() {
            return fromTo(0, 0, 0, size - 1, size - 1, size - 1);
        }
    }

    public final class Vectors {
        public Vec3 centerOf(int x, int y, int z) {
            return new Vec3(x + 0.5, y + 0.5, z + 0.5);
        }

        public Vec3 centerOf(BlockPos pos) {
            return centerOf(pos.getX(), pos.getY(), pos.getZ());
        }

        public Vec3 topOf(int x, int y, int z) {
            return new Vec3(x + 0.5, y + 1.0, z + 0.5);
        }

        public Vec3 topOf(BlockPos pos) {
            return topOf(pos.getX(), pos.getY(), pos.getZ());
        }
    }
}
