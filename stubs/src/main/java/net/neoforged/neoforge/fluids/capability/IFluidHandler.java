// Stand-in for NeoForge's IFluidHandler: the type of the fluid block capability (no fluid members are called).
package net.neoforged.neoforge.fluids.capability;

public interface IFluidHandler {
}
