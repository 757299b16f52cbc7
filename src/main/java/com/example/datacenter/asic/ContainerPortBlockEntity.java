package com.example.datacenter.asic;

import com.example.datacenter.rack.ReceiveOnlyEnergyView;
import com.example.datacenter.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A port in the mining container's wall. The core binds every port of its measured box; a bound
 * port hands cables, pipes and hoppers the core's energy input, coolant loop and inventory.
 * An unbound port offers nothing.
 */
public class ContainerPortBlockEntity extends BlockEntity {

    @Nullable
    private BlockPos core;

    public ContainerPortBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CONTAINER_PORT.get(), pos, state);
    }

    /** Binds the port to the core at {@code core}, or unbinds it when null. */
    public void bind(@Nullable BlockPos core) {
        BlockPos next = core == null ? null : core.immutable();
        if (next == null ? this.core == null : next.equals(this.core)) return;
        this.core = next;
        setChanged();
        // Neighbours cache the capabilities; they are asked again after a change.
        if (level != null) level.invalidateCapabilities(worldPosition);
    }

    @Nullable
    public BlockPos getCore() {
        return core;
    }

    @Nullable
    private MiningContainerBlockEntity core() {
        if (core == null || level == null || !level.isLoaded(core)) return null;
        // The core unbinds ports that leave its box, so the bound position is trusted as is.
        return level.getBlockEntity(core) instanceof MiningContainerBlockEntity c ? c : null;
    }

    /** The core's energy input, receive only. */
    @Nullable
    public IEnergyStorage energyView() {
        MiningContainerBlockEntity c = core();
        return c == null ? null : new ReceiveOnlyEnergyView(c.getEnergyStorage());
    }

    /** The core's coolant loop: water in, hot water out. */
    @Nullable
    public IFluidHandler fluidView() {
        MiningContainerBlockEntity c = core();
        return c == null ? null : c.getCoolant();
    }

    /** The core's slice inventory. */
    @Nullable
    public IItemHandler itemView() {
        MiningContainerBlockEntity c = core();
        return c == null ? null : c.getInventory();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (core != null) tag.putLong("core", core.asLong());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        core = tag.contains("core") ? BlockPos.of(tag.getLong("core")) : null;
    }
}
