// Stand-in for a baked model part; the headless host keeps no geometry.
package net.minecraft.client.model.geom;

public final class ModelPart {
}
