// Stand-in for a baked model; the headless host keeps only which model it is.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
