// Stand-in for Minecraft's Utf8String: a var-int byte length, then UTF-8 bytes, with a character limit.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class Utf8String {
    private Utf8String() {
    }

    public static String read(ByteBuf buf, int maxLength) {
        int bytes = VarInt.read(buf);
        // Length and size errors here are IllegalStateException, where Minecraft throws Netty's
        // DecoderException, and write below throws IllegalArgumentException where Minecraft throws
        // EncoderException.
        if (bytes > maxLength * 3) throw new IllegalStateException("String too long: " + bytes + " bytes");
        if (bytes < 0) throw new IllegalStateException("Negative string length");
        if (bytes > buf.readableBytes()) throw new IllegalStateException("String runs past the buffer");
        String text = buf.toString(buf.readerIndex(), bytes, StandardCharsets.UTF_8);
        buf.skipBytes(bytes);
        if (text.length() > maxLength) throw new IllegalStateException("String too long: " + text.length() + " chars");
        return text;
    }

    public static void write(ByteBuf buf, CharSequence text, int maxLength) {
        if (text.length() > maxLength) throw new IllegalArgumentException("String too long: " + text.length() + " chars");
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }
}
