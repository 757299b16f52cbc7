package com.example.datacenter.deko;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The decorative block: one class for the whole specialty line, configured by its {@link
 * DekoCatalog.Piece}. Standing pieces sit on the floor; hanging pieces stick to the wall behind
 * them and drop when it goes.
 */
public class DekoBlock extends HorizontalDirectionalBlock {
    /** false = standing variant ("boden" present), true = hanging variant ("wand" present). */
    public static final BooleanProperty WALL = BooleanProperty.create("wall");

    private final DekoCatalog.Piece piece;
    /**
     * Built per instance so the codec recreates blocks bound to this same piece.
     */
    private final MapCodec<DekoBlock> codec;
    /** Cached per FACING × WALL — the JSON geometry never changes at runtime. */
    private final VoxelShape[] shapes = new VoxelShape[8];

    public DekoBlock(DekoCatalog.Piece piece, BlockBehaviour.Properties properties) {
        super(properties);
        this.piece = piece;
        this.codec = simpleCodec(p -> new DekoBlock(piece, p));
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Both forms are cached even when the piece lacks one; shape() then falls back to the
            // form it does have.
            shapes[index(d, false)] = piece.shape(DekoCatalog.FLOOR, d);
            shapes[index(d, true)] = piece.shape(DekoCatalog.WALL, d);
        }
        // The default WALL value is the only form a hanging-only piece has; anything that can
        // stand starts on the floor.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(WALL, !piece.stands()));
    }

    public DekoCatalog.Piece piece() {
        return piece;
    }

    /** Index into the shape cache: facing 2D index times two plus the wall bit. */
    private static int index(Direction facing, boolean wall) {
        // Horizontal 2D values run 0..3, so indices run 0..7; e.g. EAST (3) on a wall gives 3 * 2
        // + 1 = 7.
        return facing.get2DDataValue() * 2 + (wall ? 1 : 0);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return codec;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, WALL);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        LevelReader level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Direction face = context.getClickedFace();

        // Clicked on a wall: a hanging piece mounts there if the wall can hold it.
        if (piece.hangs() && face.getAxis().isHorizontal()) {
            BlockState hanging = defaultBlockState().setValue(FACING, face).setValue(WALL, true);
            if (hanging.canSurvive(level, pos)) {
                return hanging;
            }
        }
        // A piece with both forms stands when the clicked wall fails or the click hit a floor or
        // ceiling.
        if (piece.stands()) {
            // Face toward the player.
            return defaultBlockState()
                    .setValue(FACING, context.getHorizontalDirection().getOpposite())
                    .setValue(WALL, false);
        }
        // Hanging-only piece, but not on this wall — fall back to a wall arriving from any horizontal side.
        for (Direction look : context.getNearestLookingDirections()) {
            // Directions come most aligned with the view first, so the wall the player looks at is
            // tried before the others.
            if (look.getAxis().isHorizontal()) {
                BlockState hanging = defaultBlockState().setValue(FACING, look.getOpposite()).setValue(WALL, true);
                if (hanging.canSurvive(level, pos)) {
                    return hanging;
                }
            }
        }
        // Null cancels the placement: no sturdy wall was found on any horizontal side.
        return null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        if (!state.getValue(WALL)) {
            // Standing pieces need no support.
            return true;
        }
        Direction facing = state.getValue(FACING);
        // Support is the sturdy face of the block behind, the face pointing back at this piece.
        BlockPos behind = pos.relative(facing.getOpposite());
        return level.getBlockState(behind).isFaceSturdy(level, behind, facing);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Standard wall-mount maintenance: the moment the wall behind goes away, the hanging piece does too.
        if (state.getValue(WALL) && direction == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos)) {
            // Only updates from the wall side are checked; other neighbour changes cannot take the
            // support away.
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes[index(state.getValue(FACING), state.getValue(WALL))];
    }
}
