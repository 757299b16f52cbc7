// Stand-in for Minecraft's PacketListener: the side that handles a packet.
package net.minecraft.network;

public interface PacketListener {
}
