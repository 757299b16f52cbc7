// Stand-in for DynamicOps: how a codec builds and reads one serialised form (JSON, NBT).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createList(Stream<T> values);

    /** Keys are values made by {@link #createString}. */
    T createMap(Map<T, T> entries);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    <U> U convertTo(DynamicOps<U> out, T input);

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    /** Shared by the ops: converts a value that is a map, a list or text, or else returns null. */
    default <U> U convertStructure(DynamicOps<U> out, T input) {
        var map = getMapValues(input);
        if (map.isSuccess()) {
            Map<U, U> entries = new java.util.LinkedHashMap<>();
            map.getOrThrow().forEach(p -> entries.put(convertTo(out, p.getFirst()), convertTo(out, p.getSecond())));
            return out.createMap(entries);
        }
        var list = getStream(input);
        if (list.isSuccess()) {
            return out.createList(list.getOrThrow().map(e -> convertTo(out, e)).toList().stream());
        }
        var text = getStringValue(input);
        if (text.isSuccess()) {
            return out.createString(text.getOrThrow());
        }
        return null;
    }
}
