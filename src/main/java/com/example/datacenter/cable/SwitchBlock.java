/*
 * Switch block that faces a direction, owns a ticking block entity and acts in the net as a
 * conductor without a grade. Placement and removal reach ComputeNets only when the switch block
 * itself comes or goes. getTicker gives a ticker only on the server and only for the SWITCH entity
 * type, so the entity's tick never runs on the client.
 */
package com.example.datacenter.cable;

import com.example.datacenter.net.CableGrade;
import com.example.datacenter.net.ComputeNets;
import com.example.datacenter.net.NetConductor;
import com.example.datacenter.machine.FacingBlock;
import com.example.datacenter.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A network switch: joins every cable that touches it into one net, whatever their grades. It
 * has no grade of its own, so it never limits the net.
 */
public class SwitchBlock extends FacingBlock implements EntityBlock, NetConductor {

	/**
	 * Decodes from properties alone, so a switch rebuilt this way is always BASIC.
	 */
	private static final MapCodec<SwitchBlock> CODEC = simpleCodec(p -> new SwitchBlock(p, SwitchTier.BASIC));

	/**
	 * Set once in the constructor and only read back through getTier.
	 */
	private final SwitchTier tier;

	public SwitchBlock(BlockBehaviour.Properties properties, SwitchTier tier) {
		super(properties);
		this.tier = tier;
	}

	public SwitchTier getTier() {
		return tier;
	}

	/** A switch is a connector: no grade. */
	@Override
	@Nullable
	public CableGrade cableGrade() {
		return null;
	}

	@Override
	protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
		return CODEC;
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		super.onPlace(state, level, pos, oldState, movedByPiston);
		// A new facing is not a new switch.
		if (!oldState.is(state.getBlock())) ComputeNets.conductorPlaced(level, pos, this);
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// Turning the switch keeps the same block, so only a real removal or replacement takes it
		// out of the net, before super runs.
		if (!state.is(newState.getBlock())) ComputeNets.conductorRemoved(level, pos);
		super.onRemove(state, level, pos, newState, movedByPiston);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Each placed switch gets its own entity, which getTicker then drives.
		return new SwitchBlockEntity(pos, state);
	}

	@Nullable
	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// On the client, or for any other entity type, null is returned so nothing ticks.
		return !level.isClientSide && type == ModBlockEntities.SWITCH.get() ? castTicker(SwitchBlockEntity::tick) : null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends BlockEntity> BlockEntityTicker<T> castTicker(BlockEntityTicker<SwitchBlockEntity> ticker) {
		// The unchecked cast is only reached after getTicker has matched the type to SWITCH.
		return (BlockEntityTicker<T>) ticker;
	}
}
