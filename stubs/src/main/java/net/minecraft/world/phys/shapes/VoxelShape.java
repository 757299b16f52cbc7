// Stand-in for Minecraft's VoxelShape: a union of boxes inside block space (no voxel grid).
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB out = boxes.get(0);
        for (AABB b : boxes) out = out.minmax(b);
        return out;
    }

    public VoxelShape optimize() {
        // Returns this shape unchanged; Minecraft's version rebuilds it by joining its boxes.
        return this;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
