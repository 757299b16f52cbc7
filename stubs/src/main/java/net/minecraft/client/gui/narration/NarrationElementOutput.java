// Stand-in for the narration sink widgets describe themselves to; the headless host narrates nothing.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
