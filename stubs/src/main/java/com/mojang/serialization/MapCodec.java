// Stand-in for MapCodec: encodes a value as named fields of a map, and as a whole codec through codec().
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> fields);

    /** Adds this codec's fields to the given map and returns it. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> fields);

    /** A codec with no fields: decoding gives the supplier's value, encoding writes nothing. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> fields) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> fields) {
                return DataResult.success(fields);
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> fields) {
                return self.decode(ops, fields).map(to);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> fields) {
                return self.encode(from.apply(input), ops, fields);
            }
        };
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                Map<String, T> fields = new LinkedHashMap<>();
                ops.getMapValues(prefix).result().ifPresent(s -> s.forEach(
                        p -> fields.put(ops.getStringValue(p.getFirst()).getOrThrow(), p.getSecond())));
                return self.encode(input, ops, fields).map(m -> {
                    Map<T, T> out = new LinkedHashMap<>();
                    m.forEach((k, v) -> out.put(ops.createString(k), v));
                    return ops.createMap(out);
                });
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(s -> {
                    Map<String, T> fields = new LinkedHashMap<>();
                    for (Pair<T, T> p : (Iterable<Pair<T, T>>) s::iterator) {
                        DataResult<String> key = ops.getStringValue(p.getFirst());
                        if (key.isError()) return DataResult.error(() -> "Map key is not text");
                        fields.put(key.getOrThrow(), p.getSecond());
                    }
                    return self.decode(ops, fields).map(a -> Pair.of(a, input));
                });
            }
        };
    }
}
