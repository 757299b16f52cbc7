// Stand-in for the render buffer source; nothing is drawn on the headless host, so it only passes through.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    /** The frame's buffer source; it collects nothing. */
    class BufferSource implements MultiBufferSource {
    }
}
