// Stand-in for Minecraft's CustomData: a free-form NBT compound carried by a stack.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    /**
     * The game's codec also accepts the compound written as an SNBT string; this stub's decoder
     * gives an error for anything but a compound tag.
     */
    public static final Codec<CustomData> CODEC = Codec.of(
            new Codec.Encode<>() {
                @Override
                public <T> DataResult<T> encode(CustomData input, DynamicOps<T> ops) {
                    return DataResult.success(NbtOps.INSTANCE.convertTo(ops, input.tag));
                }
            },
            new Codec.Decode<>() {
                @Override
                public <T> DataResult<CustomData> decode(DynamicOps<T> ops, T input) {
                    Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
                    return tag instanceof CompoundTag c ? DataResult.success(new CustomData(c))
                            : DataResult.error(() -> "Not a compound: " + tag);
                }
            });
    public static final StreamCodec<FriendlyByteBuf, CustomData> STREAM_CODEC = StreamCodec.of(
            (buf, data) -> buf.writeNbt(data.tag), buf -> new CustomData(buf.readNbt()));

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomData other && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
