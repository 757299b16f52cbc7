package com.example.datacenter.assembly;

import com.example.datacenter.registry.ModBlocks;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The shape of an assembly line: a controller, a straight run of conveyors leaving one of its
 * sides, an output port right after the last conveyor, and robot arms beside or above the run.
 */
public final class AssemblyLine {

    /** Longest conveyor run. */
    public static final int MAX_CONVEYORS = 16;

    private final BlockPos output;
    private final int conveyors;
    private final int arms;

    private AssemblyLine(BlockPos output, int conveyors, int arms) {
        this.output = output;
        this.conveyors = conveyors;
        this.arms = arms;
    }

    public BlockPos output() {
        return output;
    }

    public int conveyors() {
        return conveyors;
    }

    /** Robot arms along the run. */
    public int arms() {
        return arms;
    }

    /** The line built from the controller at {@code controller}, or null when it is incomplete. */
    @Nullable
    public static AssemblyLine scan(Level level, BlockPos controller) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos cursor = controller.relative(dir);
            int run = 0;
            Set<BlockPos> arms = new HashSet<>();
            while (run < MAX_CONVEYORS && level.getBlockState(cursor).is(ModBlocks.ASSEMBLY_CONVEYOR.get())) {
                for (Direction side : Direction.values()) {
                    if (side == dir || side == dir.getOpposite() || side == Direction.DOWN) continue;
                    BlockPos n = cursor.relative(side);
                    if (level.getBlockState(n).is(ModBlocks.ASSEMBLY_ROBOT_ARM.get())) arms.add(n.immutable());
                }
                run++;
                cursor = cursor.relative(dir);
            }
            if (run > 0 && level.getBlockState(cursor).is(ModBlocks.ASSEMBLY_OUTPUT.get())) {
                return new AssemblyLine(cursor.immutable(), run, arms.size());
            }
        }
        return null;
    }

    /** The controller whose line ends at the output port at {@code output}, or null. */
    @Nullable
    public static AssemblyControllerBlockEntity controllerOf(Level level, BlockPos output) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos cursor = output.relative(dir);
            int run = 0;
            while (run < MAX_CONVEYORS && level.getBlockState(cursor).is(ModBlocks.ASSEMBLY_CONVEYOR.get())) {
                run++;
                cursor = cursor.relative(dir);
            }
            if (run > 0 && level.getBlockEntity(cursor) instanceof AssemblyControllerBlockEntity controller) {
                return controller;
            }
        }
        return null;
    }
}
