package com.example.datacenter.cooling;

import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * A two-tank coolant loop: pipes fill the input tank (only with what the filter accepts) and drain
 * the output tank. The machine {@link #convert converts} input into output as it heats or cools the
 * fluid, never faster than there is input to take and output room to put it.
 */
public class CoolantLoopHandler implements IFluidHandler {

    private final FluidTank input;
    private final FluidTank output;

    public CoolantLoopHandler(int capacityMb, Predicate<FluidStack> inputFilter) {
        this.input = new FluidTank(capacityMb, inputFilter);
        this.output = new FluidTank(capacityMb);
    }

    /** The tank pipes fill. */
    public FluidTank input() {
        return input;
    }

    /** The tank pipes drain. */
    public FluidTank output() {
        return output;
    }

    /** How many of {@code wantedMb} could be converted now: limited by input and by output room. */
    public int convertible(int wantedMb) {
        if (wantedMb <= 0) return 0;
        return Math.min(wantedMb, Math.min(input.getFluidAmount(), output.getSpace()));
    }

    /**
     * Converts up to {@code mb} of input into {@code to} in the output tank. The output holds one
     * fluid: if it holds another, nothing converts.
     *
     * @return the mB converted
     */
    public int convert(int mb, Fluid to) {
        FluidStack out = new FluidStack(to, Math.min(mb, input.getFluidAmount()));
        if (out.isEmpty()) return 0;
        int room = output.fill(out, FluidAction.SIMULATE);
        int moved = Math.min(room, convertible(mb));
        if (moved <= 0) return 0;
        input.drain(moved, FluidAction.EXECUTE);
        output.fill(new FluidStack(to, moved), FluidAction.EXECUTE);
        return moved;
    }

    /**
     * Takes {@code mb} out of the output tank without a destination (lost to evaporation).
     *
     * @return the mB removed
     */
    public int discardOutput(int mb) {
        if (mb <= 0) return 0;
        return output.drain(mb, FluidAction.EXECUTE).getAmount();
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.put("input", input.writeToNBT(registries, new CompoundTag()));
        tag.put("output", output.writeToNBT(registries, new CompoundTag()));
        return tag;
    }

    public void load(HolderLookup.Provider registries, CompoundTag tag) {
        input.readFromNBT(registries, tag.getCompound("input"));
        output.readFromNBT(registries, tag.getCompound("output"));
    }

    // ---- IFluidHandler: tank 0 is the input, tank 1 the output ----------------------------------

    @Override
    public int getTanks() {
        return 2;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        return tank == 0 ? input.getFluid() : tank == 1 ? output.getFluid() : FluidStack.EMPTY;
    }

    @Override
    public int getTankCapacity(int tank) {
        return tank == 0 ? input.getCapacity() : tank == 1 ? output.getCapacity() : 0;
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        return tank == 0 && input.isFluidValid(stack);
    }

    /** Fills the input tank only. */
    @Override
    public int fill(FluidStack resource, FluidAction action) {
        return input.fill(resource, action);
    }

    /** Drains the output tank only. */
    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        return output.drain(resource, action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        return output.drain(maxDrain, action);
    }
}
