package com.example.datacenter.asic;

import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.power.Busway;
import com.example.datacenter.registry.ModBlockEntities;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The free-standing ASIC / FPGA miner block. Its stats come from the
 * {@link AsicSpec} it is constructed with. Properties:
 * <ul>
 *   <li>{@code SHELF} — there is no sturdy block face beneath, so the shelf
 *       variant of the model and hitbox is used.</li>
 *   <li>{@code WALLED} — both sides (relative to its facing) and the top are
 *       covered by another miner or a sturdy face.</li>
 * </ul>
 */
public class AsicMinerBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * Only the codec-built instance gets this spec. Every registered unit is built through the
     * constructor with its own spec, so stats read from a codec-built block come from here.
     */
    private static final AsicSpec FALLBACK_SPEC =
            new AsicSpec("(codec fallback)", "millhash", MiningAlgorithm.SHA256, 0, 1);
    /**
     * A map codec can rebuild only the block properties, not the spec, so the codec falls back to
     * FALLBACK_SPEC.
     */
    private static final MapCodec<AsicMinerBlock> CODEC =
            simpleCodec(p -> new AsicMinerBlock(p, FALLBACK_SPEC));

    public static final BooleanProperty SHELF = BooleanProperty.create("shelf");
    public static final BooleanProperty WALLED = BooleanProperty.create("walled");

    /** Whether the miner is currently running. */
    public static final BooleanProperty RUNNING = BooleanProperty.create("running");

    private final AsicSpec spec;

    public AsicMinerBlock(BlockBehaviour.Properties properties, AsicSpec spec) {
        super(properties);
        this.spec = spec;
        // Placement overwrites FACING, SHELF and WALLED. RUNNING starts false.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(SHELF, false)
                .setValue(WALLED, false)
                .setValue(RUNNING, false));
    }

    public AsicSpec getSpec() {
        return spec;
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All four properties must be registered here, or the setValue calls in the constructor
        // throw.
        builder.add(FACING, SHELF, WALLED, RUNNING);
    }

    /** Shapes per model id: index is (shelf ? 4 : 0) + horizontal facing, 8 in all. */
    private static final Map<String, VoxelShape[]> SHAPES = new ConcurrentHashMap<>();

    /**
     * Hitbox matching the model's bounds. WALLED units keep full-block
     * selection; others read their model's bounding box.
     *
     * <p>Lookup is driven entirely by the registry id: {@code models/block/<id>.json}
     * for the floor unit, {@code <id>_shelf.json} for the shelf variant. A missing
     * or empty model falls back to a full block.</p>
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        // WALLED units skip the model lookup and always select as a full block.
        if (state.getValue(WALLED)) return Shapes.block();
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(this);
        // Only this namespace has models under assets/datacenter. A block registered in any other
        // namespace gets a full block.
        if (!"datacenter".equals(key.getNamespace())) return Shapes.block();
        // Models are parsed at most once per path. A missing or broken model is cached as
        // full-block shapes and is never re-read.
        VoxelShape[] shapes = SHAPES.computeIfAbsent(key.getPath(), AsicMinerBlock::loadShapes);
        // Example: a shelf unit facing EAST (2D value 3) reads index 4 + 3 = 7.
        int idx = (state.getValue(SHELF) ? 4 : 0) + state.getValue(FACING).get2DDataValue();
        return shapes[idx];
    }

    private static VoxelShape[] loadShapes(String id) {
        // Pass s = 0 fills indices 0..3 from the floor model, and s = 1 fills 4..7 from the _shelf
        // model.
        VoxelShape[] out = new VoxelShape[8];
        for (int s = 0; s < 2; s++) {
            double[] b = readBounds("/assets/datacenter/models/block/"
                    + id + (s == 1 ? "_shelf" : "") + ".json");
            for (Direction d : Direction.Plane.HORIZONTAL)
                out[s * 4 + d.get2DDataValue()] = b == null ? Shapes.block() : rotated(b, d);
        }
        return out;
    }

    /** Union bbox (x1,y1,z1,x2,y2,z2) of a model's elements, rotation ignored. */
    private static double[] readBounds(String resource) {
        // A missing resource gives a null stream and so a full block.
        try (InputStream in = AsicMinerBlock.class.getResourceAsStream(resource)) {
            if (in == null) return null;
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Min starts at 16 and max at 0 (the pixel-space extremes), so the first element sets
            // both ends.
            double[] b = {16, 16, 16, 0, 0, 0};
            for (JsonElement e : root.getAsJsonArray("elements")) {
                JsonArray from = e.getAsJsonObject().getAsJsonArray("from");
                JsonArray to = e.getAsJsonObject().getAsJsonArray("to");
                for (int i = 0; i < 3; i++) {
                    b[i]     = Math.min(b[i],     Math.min(from.get(i).getAsDouble(), to.get(i).getAsDouble()));
                    b[i + 3] = Math.max(b[i + 3], Math.max(from.get(i).getAsDouble(), to.get(i).getAsDouble()));
                }
            }
            // No elements leaves max x at 0 and min x at 16. That returns null, which means a full
            // block.
            return b[3] > b[0] ? b : null;
        } catch (Exception e) {
            // A missing "elements" or "from"/"to" array, or malformed JSON, also lands here and
            // falls back to a full block.
            return null;
        }
    }

    /** Rotate a (north-facing) pixel-space bbox to {@code facing} in the XZ plane. */
    private static VoxelShape rotated(double[] b, Direction facing) {
        // Y is kept as is. Only the X/Z footprint turns, and the model is taken as authored facing
        // north.
        double x1 = b[0], z1 = b[2], x2 = b[3], z2 = b[5];
        double ax, az, bx2, bz2;
        switch (facing) {
            // Example: a north box x 2..14, z 0..4 becomes x 12..16, z 2..14. The strip on the
            // north edge moves to the east edge.
            case EAST -> { ax = 16 - z2; az = x1; bx2 = 16 - z1; bz2 = x2; }
            case SOUTH -> { ax = 16 - x2; az = 16 - z2; bx2 = 16 - x1; bz2 = 16 - z1; }
            case WEST -> { ax = z1; az = 16 - x2; bx2 = z2; bz2 = 16 - x1; }
            default -> { ax = x1; az = z1; bx2 = x2; bz2 = z2; }   // NORTH
        }
        return Block.box(ax, b[1], az, bx2, b[4], bz2);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The unit faces back toward the placing player.
        Direction facing = context.getHorizontalDirection().getOpposite();
        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(SHELF, needsShelf(context.getLevel(), context.getClickedPos()))
                .setValue(WALLED, isWalledIn(context.getLevel(), context.getClickedPos(), facing));
    }

    /** Shelf wherever there's no sturdy face directly below.
     *  Re-evaluated on neighbour change so breaking the support block sprouts a shelf. */
    private static boolean needsShelf(LevelReader level, BlockPos pos) {
        // Only the top face of the block directly below counts as support.
        return !level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    /**
     * The unit counts as walled in when its left, right and top sides each touch
     * another ASIC miner or a sturdy face. Front and back are not checked.
     */
    public static boolean isWalledIn(LevelReader level, BlockPos pos, Direction facing) {
        // Clockwise and counter-clockwise of the facing are the two sides.
        return abuts(level, pos, facing.getClockWise())
                && abuts(level, pos, facing.getCounterClockWise())
                && abuts(level, pos, Direction.UP);   // ceiling closed
    }

    private static boolean abuts(LevelReader level, BlockPos pos, Direction side) {
        BlockPos neighbour = pos.relative(side);
        BlockState state = level.getBlockState(neighbour);
        // A neighbouring miner counts whatever its shape, so miners side by side wall each other
        // in even on shelves.
        return state.getBlock() instanceof AsicMinerBlock
                || state.isFaceSturdy(level, neighbour, side.getOpposite());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbourState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // A change below can only flip SHELF. A change above or beside can only flip WALLED.
        if (direction == Direction.DOWN) {
            return state.setValue(SHELF, needsShelf(level, pos));
        }
        if (direction == Direction.UP || direction.getAxis().isHorizontal()) {
            return state.setValue(WALLED, isWalledIn(level, pos, state.getValue(FACING)));
        }
        return super.updateShape(state, direction, neighbourState, level, pos, neighbourPos);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Mine on behalf of whoever placed it.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AsicMinerBlockEntity machine) {
            machine.getOwner().setFrom(placer);
            // Marks the entity dirty so the stored owner is saved.
            machine.setChanged();
            Busway.changed(level, pos);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AsicMinerBlockEntity(pos, state, spec);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return type == ModBlockEntities.ASIC_MINER.get()
                ? castTicker(AsicMinerBlockEntity::tick)
                : null;
    }

    /**
     * This unchecked cast holds only because getTicker has already matched the type against
     * ASIC_MINER.
     */
    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity> BlockEntityTicker<T> castTicker(BlockEntityTicker<AsicMinerBlockEntity> ticker) {
        return (BlockEntityTicker<T>) ticker;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        // The menu is opened only on the server. Both sides return SUCCESS, so the click is
        // consumed either way.
        if (level.getBlockEntity(pos) instanceof AsicMinerBlockEntity machine && !level.isClientSide) {
            // The position passed here is what the AsicMinerMenu client constructor reads back.
            player.openMenu(machine, pos);
        }
        return InteractionResult.SUCCESS;
    }
}
