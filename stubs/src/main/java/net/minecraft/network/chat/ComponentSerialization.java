// Stand-in for Minecraft's ComponentSerialization: saves a Component as its plain text (style is not kept).
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    public static final Codec<Component> FLAT_CODEC = Codec.STRING.xmap(Component::literal, Component::getString);
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.STRING_UTF8
            .<RegistryFriendlyByteBuf>mapStream(buf -> buf).map(Component::literal, Component::getString);

    private ComponentSerialization() {
    }
}
