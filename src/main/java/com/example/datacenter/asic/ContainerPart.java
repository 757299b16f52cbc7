package com.example.datacenter.asic;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Block-state properties of the mining container's blocks (core, shell and ports). The core
 * writes them onto every member once the structure is measured, so each block can show its
 * place in the formed 2x2 cross-section and along the container's length.
 */
public final class ContainerPart {
    /** Part of a measured container. */
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");
    /** Which quarter of the 2x2 cross-section the block sits in. */
    public static final EnumProperty<Corner> CORNER = EnumProperty.create("corner", Corner.class);
    /** The container's facing (the core's front). */
    public static final DirectionProperty DIR = DirectionProperty.create("dir", Direction.Plane.HORIZONTAL);
    /** Where along the container's length the block sits. */
    public static final EnumProperty<Along> POS = EnumProperty.create("pos", Along.class);

    private ContainerPart() {}

    /** The horizontal direction across the container, at right angles to its facing. */
    public static Direction perpendicular(Direction facing) {
        return facing.getAxis().isHorizontal() ? facing.getClockWise() : Direction.EAST;
    }

    /** A quarter of the cross-section: lower or upper row, and the column toward or away from {@link #perpendicular}. */
    public enum Corner implements StringRepresentable {
        DOWN_NEG("down_neg"),
        DOWN_POS("down_pos"),
        UP_NEG("up_neg"),
        UP_POS("up_pos");

        private final String name;

        Corner(String name) {
            this.name = name;
        }

        public static Corner of(boolean up, boolean pos) {
            return up ? (pos ? UP_POS : UP_NEG) : (pos ? DOWN_POS : DOWN_NEG);
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /** The front slice, a middle slice, or the back slice. */
    public enum Along implements StringRepresentable {
        FRONT("front"),
        MID("mid"),
        BACK("back");

        private final String name;

        Along(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }
}
