package com.example.datacenter.component;

/**
 * A machine's upkeep: how much its parts' wear and failure hazards are lowered by cooling, care
 * and skill ({@link Reliability#discount}). One per machine, not saved; the result is kept for
 * the tick it was computed in, since every part of the machine asks in the same tick.
 */
public class Upkeep {

    private long cachedTime = Long.MIN_VALUE;
    private float cachedTemp = Float.NaN;
    private boolean cachedModelled;
    private Reliability.Discount cached = Reliability.Discount.NONE;

    /** The discount at this game time and part temperature. */
    public Reliability.Discount discount(long gameTime, float tempC, boolean tempModelled) {
        if (gameTime != cachedTime || Float.compare(tempC, cachedTemp) != 0 || tempModelled != cachedModelled) {
            // Care and skill come from staff; nothing reports them to a machine yet, so only
            // cooling counts.
            cached = Reliability.discount(tempC, tempModelled, false, false);
            cachedTime = gameTime;
            cachedTemp = tempC;
            cachedModelled = tempModelled;
        }
        return cached;
    }

    /** Multiplier on the machine's wear and failure hazards. */
    public double factor(long gameTime, float tempC, boolean tempModelled) {
        return discount(gameTime, tempC, tempModelled).factor();
    }
}
