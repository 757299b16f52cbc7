// Stand-in for Minecraft's ParticleOptions: what a particle spawn names (no particles are drawn on the host).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
