// Stand-in for Minecraft's ByteBufCodecs: stream codecs for plain values on any ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;

import java.util.ArrayList;
import java.util.List;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, s) -> Utf8String.write(buf, s, 32767), buf -> Utf8String.read(buf, 32767));

    /** Lists as a var-int size then the elements; decoding rejects more than maxSize elements. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> StreamCodec.of((buf, list) -> {
            // These limits raise IllegalArgumentException and IllegalStateException here, where
            // Minecraft uses Netty's EncoderException and DecoderException.
            if (list.size() > maxSize) throw new IllegalArgumentException("List too long: " + list.size() + " > " + maxSize);
            VarInt.write(buf, list.size());
            for (V v : list) element.encode(buf, v);
        }, buf -> {
            int size = VarInt.read(buf);
            if (size > maxSize) throw new IllegalStateException("List too long: " + size + " > " + maxSize);
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) list.add(element.decode(buf));
            return list;
        });
    }
}
