package com.example.datacenter.machine;

import com.example.datacenter.util.ChunkedContainerData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;

import net.minecraft.world.inventory.ContainerData;

/**
 * Named values synced through a container and read back by name: the builder
 * fills the positions and the screen asks for a name.
 */
public final class SyncFields {

    private enum Kind { PLAIN, INT, LONG }

    /** One declared field: its name, how it is sent, and its scale. */
    private record Field(String name, Kind kind, double scale) {}

    private final List<Field> fields;
    private final Map<String, Integer> index = new HashMap<>();
    /** Client-side values, indexed by field position. */
    private final long[] client;
    private final ContainerData data;

    private SyncFields(List<Field> fields, ChunkedContainerData.Builder builder,
                       long[] client) {
        this.fields = fields;
        this.client = client;
        // Positions follow declaration order, matching the builder's add order.
        for (int i = 0; i < fields.size(); i++) index.put(fields.get(i).name(), i);
        this.data = builder.build();
    }

    /** The container face the menu syncs. */
    public ContainerData data() { return data; }

    /** Every declared field, in declaration order. */
    public List<String> names() {
        return fields.stream().map(Field::name).toList();
    }

    public boolean has(String name) { return index.containsKey(name); }

    /** The raw client-side value of a field; throws for a name never declared. */
    public long longValue(String name) { return client[slotOf(name)]; }

    /** The value as an int, for the plain and int fields. */
    public int intValue(String name) { return (int) client[slotOf(name)]; }

    /** The scaled value back as a float (the scaled accessors' counterpart). */
    public float floatValue(String name) {
        int i = slotOf(name);
        double scale = fields.get(i).scale();
        // Scale 1 returns the stored value as is. Otherwise it divides: scale 100 and a stored
        // 1234 read back as 12.34.
        return scale == 1.0 ? client[i] : (float) client[i] / (float) scale;
    }

    private int slotOf(String name) {
        Integer i = index.get(name);
        if (i == null) {
            throw new IllegalArgumentException("unknown sync field: " + name);
        }
        return i;
    }

    public static Builder builder() { return new Builder(); }

    /** Declares fields by name; the positions are derived, never hand-kept. */
    public static final class Builder {
        private final List<Field> fields = new ArrayList<>();
        private final ChunkedContainerData.Builder inner =
                ChunkedContainerData.builder();
        private final Map<String, Integer> seen = new HashMap<>();
        private long[] client = new long[0];

        private int add(String name, Kind kind, double scale) {
            // A repeated name throws before the field is added to the list.
            if (seen.put(name, fields.size()) != null) {
                throw new IllegalArgumentException("sync field declared twice: " + name);
            }
            fields.add(new Field(name, kind, scale));
            // Grows with every field, so the array length always equals the field count. The built
            // instance keeps this same array.
            client = Arrays.copyOf(client, fields.size());
            return fields.size() - 1;
        }

        /** A server value synced as a plain slot. */
        public Builder plain(String name, IntSupplier server) {
            int i = add(name, Kind.PLAIN, 1);
            inner.addPlain(server, v -> store(i, v));
            return this;
        }

        /** A server value synced as an int. */
        public Builder integer(String name, IntSupplier server) {
            int i = add(name, Kind.INT, 1);
            inner.addInt(server, v -> store(i, v));
            return this;
        }

        /** A server value synced as a long. */
        public Builder longValue(String name, LongSupplier server) {
            int i = add(name, Kind.LONG, 1);
            inner.addLong(server, v -> store(i, v));
            return this;
        }

        /** A server value scaled into an int, read back with {@link SyncFields#floatValue(String)}. */
        public Builder scaled(String name, double scale, DoubleSupplier server) {
            int i = add(name, Kind.INT, scale);
            // Scale 100 turns 12.345 into 1235 after rounding. Values past the int range saturate
            // instead of wrapping.
            inner.addInt(() -> SyncFields.saturate(
                    server.getAsDouble() * scale, Integer.MIN_VALUE, Integer.MAX_VALUE),
                    v -> store(i, v));
            return this;
        }

        /** {@link #scaled} clamped to a short. */
        public Builder scaledPlain(String name, double scale, DoubleSupplier server) {
            int i = add(name, Kind.PLAIN, scale);
            // Values are clamped to a short. Scale 100 and 400.0 give 40000, which clamps to 32767
            // and reads back as 327.67.
            inner.addPlain(() -> SyncFields.saturate(
                    server.getAsDouble() * scale, Short.MIN_VALUE, Short.MAX_VALUE),
                    v -> store(i, v));
            return this;
        }

        /**
         * Runs when a synced value arrives. It reaches the built instance through holder, so a
         * value stored before build() would find holder[0] still null.
         */
        private void store(int i, long value) { holder[0].client[i] = value; }

        /**
         * The store lambdas are created before the SyncFields exists. This one-slot array lets
         * them reach it once build() fills it.
         */
        private final SyncFields[] holder = new SyncFields[1];

        public SyncFields build() {
            SyncFields built = new SyncFields(List.copyOf(fields), inner, client);
            holder[0] = built;
            return built;
        }
    }

    /** Round and clamp into [min, max]. */
    private static int saturate(double value, int min, int max) {
        // Math.round on a double returns a long, so out-of-range values survive until the clamp.
        // NaN rounds to 0.
        long l = Math.round(value);
        return (int) Math.max(min, Math.min(max, l));
    }
}
