package com.example.datacenter.deko;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The decorative pieces from {@code /datacenter/deko/deko.json}: name, kind, material, light level
 * and box geometry per form. Entries of kind "item" are skipped. Parsed lazily once, unmodifiable.
 */
public final class DekoCatalog {
    /** Geometry sets in a piece's {@code form}. */
    public static final String FLOOR = "boden";
    public static final String WALL = "wand";

    public record Piece(String name, String kind, String material, int light, Map<String, List<double[]>> forms) {
        /** Has a floor form, so it can stand. */
        public boolean stands() {
            return forms.containsKey(FLOOR);
        }

        /** Has a wall form, so it can hang. */
        public boolean hangs() {
            return forms.containsKey(WALL);
        }

        /**
         * Whether the floor boxes of a piece that doesn't hang fill a whole block.
         */
        public boolean fullCube() {
            List<double[]> boxes = forms.get(FLOOR);
            // A piece that hangs never counts as full, whatever its floor boxes, so it never skips
            // noOcclusion.
            if (boxes == null || hangs()) {
                return false;
            }
            VoxelShape shape = Shapes.empty();
            for (double[] box : boxes) {
                // Boxes are in sixteenths of a block, as Block.box takes them: min x, y, z, then
                // max x, y, z.
                shape = Shapes.or(shape, Block.box(box[0], box[1], box[2], box[3], box[4], box[5]));
            }
            // The boxes are merged first, so a cube assembled from several boxes can still count
            // as full.
            return Block.isShapeFullBlock(shape.optimize());
        }

        /**
         * Shape of one geometry set rotated to {@code facing}; falls back to the floor form (or the
         * wall form for hanging-only pieces) when the piece lacks the requested one.
         */
        public VoxelShape shape(String form, Direction facing) {
            List<double[]> boxes = forms.get(form);
            if (boxes == null) {
                // Assumes the piece has a floor or a wall form; with neither, boxes stays null and
                // the loop throws.
                boxes = forms.get(stands() ? FLOOR : WALL);
            }
            VoxelShape shape = Shapes.empty();
            for (double[] box : boxes) {
                shape = Shapes.or(shape, turn(box, facing));
            }
            return shape.optimize();
        }

        /**
         * Rotates a box authored for facing north around the block's vertical axis to {@code facing}.
         */
        private static VoxelShape turn(double[] box, Direction facing) {
            double x0 = box[0];
            double y0 = box[1];
            double z0 = box[2];
            double x1 = box[3];
            double y1 = box[4];
            double z1 = box[5];
            return switch (facing) {
                // Example for EAST: a north box with x 2..6 and z 0..4 becomes x 12..16 and z
                // 2..6.
                case EAST -> Block.box(16.0 - z1, y0, x0, 16.0 - z0, y1, x1);
                case SOUTH -> Block.box(16.0 - x1, y0, 16.0 - z1, 16.0 - x0, y1, 16.0 - z0);
                case WEST -> Block.box(z0, y0, 16.0 - x1, z1, y1, 16.0 - x0);
                // NORTH, and any vertical facing, keeps the box as authored.
                default -> Block.box(x0, y0, z0, x1, y1, z1);
            };
        }
    }

    private static List<Piece> pieces;

    private DekoCatalog() {
    }

    public static synchronized List<Piece> all() {
        if (pieces == null) {
            // The lock and null check parse the file at most once; List.copyOf keeps callers from
            // changing the list.
            pieces = List.copyOf(load());
        }
        return pieces;
    }

    private static List<Piece> load() {
        try (InputStream in = DekoCatalog.class.getResourceAsStream("/datacenter/deko/deko.json")) {
            if (in == null) {
                throw new IllegalStateException("datacenter/deko/deko.json is missing");
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<Piece> out = new ArrayList<>();
            for (JsonElement element : root.getAsJsonArray("deko")) {
                JsonObject object = element.getAsJsonObject();
                // Kind comes from the art key; item entries are skipped before form is read, so
                // they need no geometry.
                if ("item".equals(object.get("art").getAsString())) {
                    continue; // item entries get no block
                }
                // File order holds only while building; Map.copyOf below makes no order promise.
                Map<String, List<double[]>> forms = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> form : object.getAsJsonObject("form").entrySet()) {
                    List<double[]> boxes = new ArrayList<>();
                    for (JsonElement box : form.getValue().getAsJsonArray()) {
                        JsonArray coords = box.getAsJsonArray();
                        double[] values = new double[6];
                        for (int i = 0; i < 6; i++) {
                            // Only the first six numbers of a box are read; a box with fewer
                            // throws.
                            values[i] = coords.get(i).getAsDouble();
                        }
                        boxes.add(values);
                    }
                    forms.put(form.getKey(), List.copyOf(boxes));
                }
                out.add(new Piece(
                        object.get("name").getAsString(),
                        object.get("art").getAsString(),
                        object.get("material").getAsString(),
                        object.has("licht") ? object.get("licht").getAsInt() : 0,
                        Map.copyOf(forms)));
            }
            return out;
        } catch (IOException ex) {
            throw new IllegalStateException("cannot read datacenter/deko/deko.json", ex);
        }
    }
}
