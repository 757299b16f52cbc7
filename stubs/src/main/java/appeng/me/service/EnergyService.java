// Stand-in for AE2's grid energy service: a real buffer with capacity, idle drain per tick and an average usage.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.energy.IEnergyService;

public class EnergyService implements IEnergyService {
    private double stored;
    private double capacity;
    private double idleUsage;
    private double drawnThisTick;
    private double avgUsage;

    public EnergyService(double capacity) {
        this.capacity = capacity;
    }

    @Override
    public double injectPower(double amt, Actionable mode) {
        double accepted = Math.max(0.0, Math.min(amt, capacity - stored));
        if (mode == Actionable.MODULATE) stored += accepted;
        return amt - accepted;
    }

    @Override
    public double extractAEPower(double amt, Actionable mode, PowerMultiplier usePowerMultiplier) {
        double wanted = usePowerMultiplier.multiply(Math.max(0.0, amt));
        double taken = Math.min(wanted, stored);
        if (mode == Actionable.MODULATE) {
            stored -= taken;
            drawnThisTick += taken;
        }
        return usePowerMultiplier.divide(taken);
    }

    @Override
    public double getStoredPower() {
        return stored;
    }

    @Override
    public double getMaxStoredPower() {
        return capacity;
    }

    /** Average AE drawn per tick, smoothed over the last ticks. */
    @Override
    public double getAvgPowerUsage() {
        return avgUsage;
    }

    /** Powered while the buffer can cover the idle drain of one tick. */
    @Override
    public boolean isNetworkPowered() {
        return stored > 0.0 && stored >= idleUsage;
    }

    /** Host setting: AE the grid's devices draw every tick. */
    public void setIdleUsage(double perTick) {
        this.idleUsage = perTick;
    }

    /** One grid tick: the devices draw their idle usage, and the average moves toward this tick's draw. */
    public void tick() {
        extractAEPower(idleUsage, Actionable.MODULATE, PowerMultiplier.ONE);
        avgUsage = avgUsage * 0.9 + drawnThisTick * 0.1;
        drawnThisTick = 0.0;
    }
}
