/*
 * Holds a mainboard's slot counts, socket and accepted RAM generations in final fields and answers
 * the MainboardSpec queries from them. Native GPU slots are capped at the total GPU slots. The RAM
 * generation array is cloned when the object is built and again whenever it is returned, so
 * callers cannot change the stored set.
 */
package com.example.datacenter.component;

import java.util.Arrays;

// Record-style implementation of the MainboardSpec contract, alongside MainboardItem.
public final class MainboardData implements MainboardSpec {

    private final int psuSlots;
    private final int cpuSlots;
    private final int gpuSlots;
    private final int nativeGpuSlots;
    private final int ramSlots;
    private final int storageSlots;
    private final int fanSlots;
    private final Socket socket;
    private final RamGeneration[] ramGenerations;

    public MainboardData(
            int psuSlots,
            int cpuSlots,
            int gpuSlots,
            int nativeGpuSlots,
            int ramSlots,
            int storageSlots,
            int fanSlots,
            Socket socket,
            RamGeneration[] ramGenerations) {
        this.psuSlots = psuSlots;
        this.cpuSlots = cpuSlots;
        this.gpuSlots = gpuSlots;
        // Caps native slots at the total; for example, native 8 with 6 GPU slots stores 6. This
        // keeps the interface's riser-kit count from going negative.
        this.nativeGpuSlots = Math.min(nativeGpuSlots, gpuSlots);
        this.ramSlots = ramSlots;
        this.storageSlots = storageSlots;
        this.fanSlots = fanSlots;
        this.socket = socket;
        // Cloned so later changes to the caller's array do not change this board.
        this.ramGenerations = ramGenerations.clone();
    }

    @Override
    public int getPsuSlots() {
        return psuSlots;
    }

    @Override
    public int getCpuSlots() {
        return cpuSlots;
    }

    @Override
    public int getGpuSlots() {
        return gpuSlots;
    }

    @Override
    public int getRamSlots() {
        return ramSlots;
    }

    @Override
    public int getStorageSlots() {
        return storageSlots;
    }

    @Override
    public int getFanSlots() {
        return fanSlots;
    }

    @Override
    public int getNativeGpuSlots() {
        return nativeGpuSlots;
    }

    @Override
    public Socket getSocket() {
        return socket;
    }

    @Override
    public RamGeneration[] getRamGenerations() {
        return ramGenerations.clone();
    }

    @Override
    public boolean supportsRam(RamGeneration generation) {
        // A membership test with equals over the stored generations; an empty array accepts none.
        return Arrays.asList(ramGenerations).contains(generation);
    }
}
