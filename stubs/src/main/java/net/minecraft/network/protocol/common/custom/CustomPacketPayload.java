// Stand-in for Minecraft's CustomPacketPayload: a mod's network message, named by its Type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The channel id of one payload class. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
