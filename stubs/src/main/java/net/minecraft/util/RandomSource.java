// Stand-in for Minecraft's RandomSource: a seeded pseudo-random number source.
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create() {
        return new XoroshiroRandom(System.nanoTime() ^ Double.doubleToLongBits(Math.random()));
    }

    static RandomSource create(long seed) {
        return new XoroshiroRandom(seed);
    }

    void setSeed(long seed);

    long nextLong();

    /** Uniform in [0, bound). */
    int nextInt(int bound);

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();
}
