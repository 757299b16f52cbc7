// Stand-in for Minecraft's NbtOps: the DynamicOps over NBT tags, so codecs can read and write NBT.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Map;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    /** NBT has no null: an empty value is an empty compound. */
    @Override
    public Tag empty() {
        // Minecraft's NbtOps returns the end tag here.
        return new CompoundTag();
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createNumeric(Number value) {
        if (value instanceof Long l) return LongTag.valueOf(l);
        if (value instanceof Double d) return DoubleTag.valueOf(d);
        if (value instanceof Float f) return FloatTag.valueOf(f);
        if (value instanceof Byte b) return ByteTag.valueOf(b);
        return IntTag.valueOf(value.intValue());
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf((byte) (value ? 1 : 0));
    }

    /** A list whose elements differ in type keeps each element wrapped in a compound under the key "". */
    @Override
    public Tag createList(Stream<Tag> values) {
        java.util.List<Tag> elements = values.toList();
        boolean mixed = elements.stream().map(Tag::getId).distinct().count() > 1;
        // This stays a list tag even when all elements are bytes, ints or longs; Minecraft builds
        // the matching array tag instead.
        ListTag list = new ListTag();
        for (Tag tag : elements) {
            if (mixed) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", tag);
                tag = wrapper;
            }
            list.add(tag);
        }
        return list;
    }

    @Override
    public Tag createMap(Map<Tag, Tag> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach((k, v) -> tag.put(k.getAsString(), v));
        return tag;
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        if (input instanceof StringTag s) return DataResult.success(s.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        if (input instanceof NumericTag n) return DataResult.success(n.getAsNumber());
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag l) {
            return DataResult.success(l.stream().map(t -> t instanceof CompoundTag c && c.size() == 1 && c.contains("")
                    ? c.get("") : t));
        }
        // Int and long array tags also fail here, whereas Minecraft's NbtOps streams their
        // elements.
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag c) {
            return DataResult.success(c.getAllKeys().stream().map(k -> Pair.of(createString(k), c.get(k))));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> out, Tag input) {
        if ((Object) out == this) return (U) input;
        // Minecraft passes a byte tag on as a byte, never as a boolean.
        if (input instanceof ByteTag b && (b.getAsByte() == 0 || b.getAsByte() == 1)) return out.createBoolean(b.getAsByte() != 0);
        if (input instanceof NumericTag n) return out.createNumeric(n.getAsNumber());
        if (input instanceof IntArrayTag a) {
            return out.createList(java.util.Arrays.stream(a.getAsArray()).mapToObj(out::createInt));
        }
        if (input instanceof LongArrayTag a) {
            return out.createList(java.util.Arrays.stream(a.getAsArray()).mapToObj(out::createLong));
        }
        U u = convertStructure(out, input);
        return u == null ? out.empty() : u;
    }
}
