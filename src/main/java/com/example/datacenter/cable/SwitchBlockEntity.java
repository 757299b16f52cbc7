/*
 * Block entity of a switch that takes its tier from the block, falling back to BASIC when the
 * state's block is not a SwitchBlock. It sizes an energy buffer from the tier's power draw. Each
 * server tick it copies the tier's backplane capacity into a field. Only the energy is saved; that
 * capacity reads zero until the first server tick.
 */
package com.example.datacenter.cable;

import com.example.datacenter.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;

public class SwitchBlockEntity extends BlockEntity {
	private final SwitchTier tier;
	private final EnergyStorage energyStorage;
	private long effectiveBackplaneCapacity = 0;

	public SwitchBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.SWITCH.get(), pos, state);
		this.tier = state.getBlock() instanceof SwitchBlock sb ? sb.getTier() : SwitchTier.BASIC;
		// Clamped to at least 1 so a zero or negative draw still yields a usable buffer.
		int draw = Math.max(1, tier.getPowerDrawPerTick());
		// Holds 20 ticks of draw, e.g. draw 50 gives capacity 1000 with at most 50 in or out per
		// call.
		this.energyStorage = new EnergyStorage(draw * 20, draw, draw);
	}

	public EnergyStorage getEnergyStorage() {
		return energyStorage;
	}

	public SwitchTier getTier() {
		return tier;
	}

	public static void tick(Level level, BlockPos pos, BlockState state, SwitchBlockEntity be) {
		// The capacity field is only updated on the server.
		if (level.isClientSide) return;
		be.serverTick();
	}

	private void serverTick() {
		this.effectiveBackplaneCapacity = tier.getBackplaneCapacityPerTick();
	}

	public long getEffectiveBackplaneCapacity() {
		return effectiveBackplaneCapacity;
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		tag.put("energy", energyStorage.serializeNBT(registries));
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// A tag without "energy" leaves the buffer as constructed, empty.
		if (tag.contains("energy")) {
			energyStorage.deserializeNBT(registries, tag.get("energy"));
		}
	}
}
