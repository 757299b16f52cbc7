/*
 * Works out a cable's six arms and feeds them to both its looks and its hit box. Placement checks
 * all six neighbours with connectsTo. After that, updateShape rechecks only the side whose
 * neighbour changed. getShape packs the six booleans into a 6-bit mask and returns one of 64
 * shapes built once when the class loads. onPlace and onRemove report to ComputeNets only when the
 * cable block itself appears or goes, not when just its arm states change.
 */
package com.example.datacenter.cable;

import com.example.datacenter.api.DataCenterApi;
import com.example.datacenter.hosting.HostingRackBlock;
import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.net.CableGrade;
import com.example.datacenter.net.ComputeNets;
import com.example.datacenter.net.NetConductor;
import com.example.datacenter.net.NetMachine;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A data cable of one {@link CableTier}. It joins the compute net of its tier's grade when
 * placed and leaves it when removed, and shows an arm towards every neighbour it connects to:
 * other conductors, machines on the net, and blocks tagged {@code datacenter:cable_connectable}.
 */
public class CableBlock extends Block implements NetConductor {

	/**
	 * Rebuilds the block from its properties alone, so a cable decoded this way always gets tier
	 * YSTY.
	 */
	private static final MapCodec<CableBlock> CODEC = simpleCodec(p -> new CableBlock(p, CableTier.YSTY));

	/** Core and arm shapes, indexed by a bit per direction ordinal. */
	private static final VoxelShape[] SHAPES = buildShapes();

	/**
	 * Fixed at construction; it supplies both the map colour and the grade the net reads.
	 */
	private final CableTier tier;

	public CableBlock(BlockBehaviour.Properties properties, CableTier tier) {
		// The colour is set on the properties before super, because the block copies its
		// properties there.
		super(properties.mapColor(tier.getMapColor()));
		this.tier = tier;
		BlockState state = this.stateDefinition.any();
		// Every arm starts off; the six properties must already be registered by
		// createBlockStateDefinition, or setValue would throw.
		for (Direction dir : Direction.values()) state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir), false);
		this.registerDefaultState(state);
	}

	public CableTier getTier() {
		return tier;
	}

	@Override
	@Nullable
	public CableGrade cableGrade() {
		// The grade comes straight from the tier, so cables of one tier all share it.
		return tier.grade();
	}

	@Override
	protected MapCodec<? extends Block> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// These are the same six property objects PipeBlock.PROPERTY_BY_DIRECTION hands out, which
		// is what lets the lookup by direction work.
		builder.add(PipeBlock.NORTH, PipeBlock.EAST, PipeBlock.SOUTH, PipeBlock.WEST, PipeBlock.UP, PipeBlock.DOWN);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		BlockState state = defaultBlockState();
		for (Direction dir : Direction.values()) {
			// Each arm is decided from the block beside the clicked position in that direction.
			state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir),
					connectsTo(context.getLevel(), context.getClickedPos().relative(dir)));
		}
		return state;
	}

	@Override
	protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbourState,
									 LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
		// Only the side that changed is rechecked; the other five arms keep their values.
		return state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction), connectsTo(level, neighbourPos));
	}

	/** Whether a cable reaches out to the block at {@code pos}. */
	public static boolean connectsTo(BlockGetter level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		// Cheap block checks come first; the block entity is looked up only when all of them fail.
		if (state.getBlock() instanceof NetConductor) return true;
		if (state.is(DataCenterApi.CABLE_CONNECTABLE)) return true;
		// Hosting racks take cables on every block they occupy, the upper half of a stand included.
		if (state.getBlock() instanceof HostingRackBlock) return true;
		BlockEntity be = level.getBlockEntity(pos);
		// A MachineBlockEntity gets an arm only while netLinkOrNull returns a link, so an unlinked
		// machine shows none; plain air has no entity and returns false.
		return be instanceof NetMachine
				|| be instanceof MachineBlockEntity machine && machine.netLinkOrNull() != null;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		int mask = 0;
		for (Direction dir : Direction.values()) {
			// Bit d is set for the direction with ordinal d; with NORTH (2) and UP (1) connected,
			// mask is 4 | 2 = 6.
			if (state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir))) mask |= 1 << dir.ordinal();
		}
		return SHAPES[mask];
	}

	private static VoxelShape[] buildShapes() {
		// The core is a cube four sixteenths wide, from 6 to 10 on each axis.
		VoxelShape core = Block.box(6, 6, 6, 10, 10, 10);
		VoxelShape[] arms = new VoxelShape[6];
		for (Direction dir : Direction.values()) {
			arms[dir.ordinal()] = switch (dir) {
				// Each arm runs from a face of the core out to the edge of the block on that side.
				case DOWN -> Block.box(6, 0, 6, 10, 6, 10);
				case UP -> Block.box(6, 10, 6, 10, 16, 10);
				case NORTH -> Block.box(6, 6, 0, 10, 10, 6);
				case SOUTH -> Block.box(6, 6, 10, 10, 10, 16);
				case WEST -> Block.box(0, 6, 6, 6, 10, 10);
				case EAST -> Block.box(10, 6, 6, 16, 10, 10);
			};
		}
		VoxelShape[] shapes = new VoxelShape[64];
		// 64 covers every on or off mix of six arms; mask 0 leaves the bare core.
		for (int mask = 0; mask < 64; mask++) {
			VoxelShape shape = core;
			// Arm d is added for each set bit d, the same bit layout getShape builds, so
			// SHAPES[mask] always matches the state.
			for (int d = 0; d < 6; d++) if ((mask & (1 << d)) != 0) shape = Shapes.or(shape, arms[d]);
			shapes[mask] = shape;
		}
		return shapes;
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		super.onPlace(state, level, pos, oldState, movedByPiston);
		// A change of arms is not a new cable.
		if (!oldState.is(state.getBlock())) ComputeNets.conductorPlaced(level, pos, this);
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// A change of arms keeps the same block, so only real removal or replacement takes the
		// cable out of its net; this runs before super.
		if (!state.is(newState.getBlock())) ComputeNets.conductorRemoved(level, pos);
		super.onRemove(state, level, pos, newState, movedByPiston);
	}
}
