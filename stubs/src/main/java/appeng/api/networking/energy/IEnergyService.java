// Stand-in for AE2's IEnergyService: the grid's shared energy buffer (AE units).
package appeng.api.networking.energy;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGridService;

public interface IEnergyService extends IGridService {
    /** Adds power to the buffer and returns what did not fit. */
    double injectPower(double amt, Actionable mode);

    /** Takes power from the buffer and returns what was taken. */
    double extractAEPower(double amt, Actionable mode, PowerMultiplier usePowerMultiplier);

    double getStoredPower();

    double getMaxStoredPower();

    double getAvgPowerUsage();

    boolean isNetworkPowered();
}
