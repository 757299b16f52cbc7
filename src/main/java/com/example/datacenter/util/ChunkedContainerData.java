package com.example.datacenter.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.LongConsumer;
import java.util.function.LongSupplier;

import net.minecraft.world.inventory.ContainerData;

/**
 * Container data for values wider than a data slot. A menu sends each data slot as a 16-bit
 * short, so a plain value takes one slot, an int two and a long four, low chunk first. Slots
 * follow the order the values were added in.
 *
 * <p>On the server {@link #get} reads the matching chunk of the supplier's current value; on the
 * client {@link #set} stores the chunk, rebuilds the value from all its chunks and hands it to
 * the consumer. Longs round-trip bit for bit, so doubles may travel as their long bits.
 */
public final class ChunkedContainerData implements ContainerData {

    /** One synced value and the first slot it occupies. */
    private static final class Value {
        final int first;
        final int chunks;
        final LongSupplier server;
        final LongConsumer client;
        /** Chunks received so far on the client, each 0..0xFFFF. */
        final int[] received;

        Value(int first, int chunks, LongSupplier server, LongConsumer client) {
            this.first = first;
            this.chunks = chunks;
            this.server = server;
            this.client = client;
            this.received = new int[chunks];
        }
    }

    private final Value[] bySlot;

    private ChunkedContainerData(List<Value> values, int count) {
        this.bySlot = new Value[count];
        for (Value v : values) {
            for (int i = 0; i < v.chunks; i++) bySlot[v.first + i] = v;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int get(int index) {
        Value v = bySlot[index];
        long value = v.server.getAsLong();
        int chunk = (int) ((value >>> (16 * (index - v.first))) & 0xFFFF);
        // Sign-extended like the short the slot travels as, so a plain value reads back itself.
        return (short) chunk;
    }

    @Override
    public void set(int index, int value) {
        Value v = bySlot[index];
        v.received[index - v.first] = value & 0xFFFF;
        long rebuilt = 0;
        for (int i = 0; i < v.chunks; i++) {
            rebuilt |= ((long) v.received[i]) << (16 * i);
        }
        // Plain and int values are sign-extended from their width.
        if (v.chunks == 1) rebuilt = (short) rebuilt;
        else if (v.chunks == 2) rebuilt = (int) rebuilt;
        v.client.accept(rebuilt);
    }

    @Override
    public int getCount() {
        return bySlot.length;
    }

    /** Adds values in slot order. */
    public static final class Builder {
        private final List<Value> values = new ArrayList<>();
        private int count;

        private Builder add(int chunks, LongSupplier server, LongConsumer client) {
            values.add(new Value(count, chunks, server, client));
            count += chunks;
            return this;
        }

        /** A value that fits a short, in one slot. */
        public Builder addPlain(IntSupplier server, IntConsumer client) {
            return add(1, server::getAsInt, v -> client.accept((int) v));
        }

        /** An int in two slots. */
        public Builder addInt(IntSupplier server, IntConsumer client) {
            return add(2, server::getAsInt, v -> client.accept((int) v));
        }

        /** A long in four slots. */
        public Builder addLong(LongSupplier server, LongConsumer client) {
            return add(4, server, client);
        }

        public ChunkedContainerData build() {
            return new ChunkedContainerData(List.copyOf(values), count);
        }
    }
}
