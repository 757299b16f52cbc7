// Stand-in for NeoForge's IFluidHandler: something with fluid tanks that can be filled and drained, or only simulated.
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;

public interface IFluidHandler {
    int getTanks();

    FluidStack getFluidInTank(int tank);

    int getTankCapacity(int tank);

    boolean isFluidValid(int tank, FluidStack stack);

    /** @return how much of {@code resource} was (or, simulated, would be) taken in */
    int fill(FluidStack resource, FluidAction action);

    /** Drains fluid matching {@code resource}, up to its amount. */
    FluidStack drain(FluidStack resource, FluidAction action);

    FluidStack drain(int maxDrain, FluidAction action);

    enum FluidAction {
        EXECUTE, SIMULATE;

        public boolean execute() {
            return this == EXECUTE;
        }
    }
}
