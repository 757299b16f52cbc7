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
    private long careUntil = Long.MIN_VALUE;
    private long skillUntil = Long.MIN_VALUE;

    /** A paid technician's room read: care and skill count until {@code until}. */
    public void tend(long until, boolean care, boolean skill) {
        careUntil = care ? until : Long.MIN_VALUE;
        skillUntil = skill ? until : Long.MIN_VALUE;
        cachedTime = Long.MIN_VALUE;
    }

    /** The discount at this game time and part temperature. */
    public Reliability.Discount discount(long gameTime, float tempC, boolean tempModelled) {
        if (gameTime != cachedTime || Float.compare(tempC, cachedTemp) != 0 || tempModelled != cachedModelled) {
            // Care and skill come from staff (TechnicianEntity's room read, see tend).
            cached = Reliability.discount(tempC, tempModelled, gameTime < careUntil, gameTime < skillUntil);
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
