// Stand-in for an AE2 grid: holds its services (here the energy service) and ticks them.
package appeng.me;

import java.util.LinkedHashMap;
import java.util.Map;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridService;
import appeng.api.networking.energy.IEnergyService;
import appeng.me.service.EnergyService;

public class Grid implements IGrid {
    private final Map<Class<?>, IGridService> services = new LinkedHashMap<>();
    private final EnergyService energy;

    /** A grid whose energy buffer holds up to {@code capacity} AE. */
    public Grid(double capacity) {
        energy = new EnergyService(capacity);
        services.put(IEnergyService.class, energy);
    }

    @Override
    public <C extends IGridService> C getService(Class<C> serviceClass) {
        IGridService service = services.get(serviceClass);
        if (service == null) throw new IllegalArgumentException("No grid service " + serviceClass.getName());
        return serviceClass.cast(service);
    }

    public EnergyService getEnergyService() {
        return energy;
    }

    /** One grid tick. */
    public void tick() {
        energy.tick();
    }
}
