// Stand-in for Minecraft's seeded random: xoroshiro128++ seeded through splitmix64, behind RandomSource.
package net.minecraft.util;

/**
 * For the same seed this gives other numbers than vanilla, whose RandomSource.create(long) returns
 * a legacy linear congruential source. Results that depend on a seed will not match the game.
 */
final class XoroshiroRandom implements RandomSource {
    private long lo;
    private long hi;
    private double nextGaussian;
    private boolean haveNextGaussian;

    XoroshiroRandom(long seed) {
        setSeed(seed);
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    @Override
    public void setSeed(long seed) {
        lo = mix(seed + 0x9E3779B97F4A7C15L);
        hi = mix(seed + 2 * 0x9E3779B97F4A7C15L);
        if ((lo | hi) == 0) lo = 0x9E3779B97F4A7C15L;
        haveNextGaussian = false;
    }

    @Override
    public long nextLong() {
        long s0 = lo, s1 = hi;
        long result = Long.rotateLeft(s0 + s1, 17) + s0;
        s1 ^= s0;
        lo = Long.rotateLeft(s0, 49) ^ s1 ^ (s1 << 21);
        hi = Long.rotateLeft(s1, 28);
        return result;
    }

    @Override
    public int nextInt(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
        long product = (nextLong() >>> 32) * bound;
        return (int) (product >>> 32);
    }

    @Override
    public boolean nextBoolean() {
        return (nextLong() & 1) != 0;
    }

    @Override
    public float nextFloat() {
        return (nextLong() >>> 40) * 0x1.0p-24f;
    }

    @Override
    public double nextDouble() {
        return (nextLong() >>> 11) * 0x1.0p-53;
    }

    @Override
    public double nextGaussian() {
        if (haveNextGaussian) {
            haveNextGaussian = false;
            return nextGaussian;
        }
        double v1, v2, s;
        do {
            v1 = 2 * nextDouble() - 1;
            v2 = 2 * nextDouble() - 1;
            s = v1 * v1 + v2 * v2;
        } while (s >= 1 || s == 0);
        double multiplier = Math.sqrt(-2 * Math.log(s) / s);
        nextGaussian = v2 * multiplier;
        haveNextGaussian = true;
        return v1 * multiplier;
    }
}
