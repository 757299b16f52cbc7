/*
 * Game tests that run each decoration block from the registry through placement, breaking, shape
 * and wall-support checks in an empty template. Every test loops over pieces(), calls clear()
 * before each piece to reset a small area around SPOT, and clears again before succeeding.
 * Placement goes through place(), which builds a real BlockPlaceContext, so the block's own
 * placement rules decide the state that is checked. The shape test only inspects state definitions
 * and needs no clearing.
 */
package com.example.datacenter.deko;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * The decoration pieces proven in the running game.
 *
 * <p>These go through the real placement logic. Every test clears its spot
 * before each piece and again at the end; the pieces are the ones from the
 * catalog, so a piece missing from the registry shows up here as well.
 */
@GameTestHolder("datacenter")
@PrefixGameTestTemplate(false)
public final class DekoGameTests {
    private DekoGameTests() {}

    private static final String TEMPLATE = "empty";

    // One above the stone floor; a wall goes straight to the north.
    private static final BlockPos SPOT = new BlockPos(2, 1, 2);

    /**
     * Throwing GameTestAssertException fails the current test with the message and stops the loop
     * at the first failing piece.
     */
    private static void check(boolean ok, String msg) {
        if (!ok) throw new GameTestAssertException(msg);
    }

    private static List<DeferredBlock<DekoBlock>> pieces() {
        List<DeferredBlock<DekoBlock>> all = DekoBlocks.blocks();
        check(!all.isEmpty(), "no decoration pieces registered");
        // Comparing the registered count with the catalog size catches a catalog entry that was
        // never registered, because the loops only see registered blocks.
        check(all.size() == DekoCatalog.all().size(), "every catalog piece is registered");
        return all;
    }

    /**
     * SPOT and its north neighbour become air so a wall or a piece left by the previous iteration
     * cannot affect the next one. The floor below is reset to stone.
     */
    private static void clear(GameTestHelper h) {
        h.setBlock(SPOT, Blocks.AIR);
        h.setBlock(SPOT.north(), Blocks.AIR);
        h.setBlock(SPOT.below(), Blocks.STONE);
        // Item entities within two blocks of SPOT are discarded so that drops from one piece are
        // not counted for the next.
        h.getLevel().getEntitiesOfClass(ItemEntity.class,
                new AABB(h.absolutePos(SPOT)).inflate(2)).forEach(ItemEntity::discard);
    }

    /** Right-clicks a block with the piece in hand. */
    private static boolean place(GameTestHelper h, Player player, DekoBlock block,
                                 BlockPos against, Direction face) {
        ItemStack stack = new ItemStack(block.asItem());
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockPos target = h.absolutePos(against);
        // The hit point is the centre of the clicked block moved half a block along the face,
        // which is the middle of that face. Clicking the top of SPOT.below() with UP, or the south
        // face of SPOT.north() with SOUTH, aims the placement into SPOT.
        Vec3 hit = Vec3.atCenterOf(target).relative(face, 0.5);
        BlockPlaceContext ctx = new BlockPlaceContext(player, InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(hit, face, target, false));
        // consumesAction() is true only when the item's place call reports that it acted, so a
        // refused placement returns false.
        return ((BlockItem) stack.getItem()).place(ctx).consumesAction();
    }

    /** Every piece places where it belongs: hanging pieces on the wall, the rest on the floor. */
    @GameTest(template = TEMPLATE)
    public static void everyDekoPieceCanBePlaced(GameTestHelper h) {
        Player player = h.makeMockPlayer(GameType.SURVIVAL);

        for (DeferredBlock<DekoBlock> holder : pieces()) {
            DekoBlock block = holder.get();
            String name = block.piece().name();

            clear(h);
            // A standing piece must land in SPOT with WALL false.
            if (block.piece().stands()) {
                check(place(h, player, block, SPOT.below(), Direction.UP),
                        name + " cannot be placed on the floor");
                BlockState state = h.getBlockState(SPOT);
                check(state.is(block) && !state.getValue(DekoBlock.WALL),
                        name + " does not stand: " + state);
            } else {
                // A piece that does not stand passes if the click is refused, or if something
                // other than that piece ends up in SPOT.
                check(!place(h, player, block, SPOT.below(), Direction.UP)
                                || !h.getBlockState(SPOT).is(block),
                        name + " hangs only, yet stands on the floor");
            }

            if (block.piece().hangs()) {
                // The floor attempt may have left a piece in SPOT, so the spot is cleared again
                // before the wall is built.
                clear(h);
                BlockPos wall = SPOT.north();
                h.setBlock(wall, Blocks.STONE);
                check(place(h, player, block, wall, Direction.SOUTH),
                        name + " cannot be hung on a wall");
                BlockState state = h.getBlockState(SPOT);
                // With the wall to the north, the hung piece must report WALL true and FACING
                // SOUTH.
                check(state.is(block) && state.getValue(DekoBlock.WALL)
                                && state.getValue(DekoBlock.FACING) == Direction.SOUTH,
                        name + " does not hang facing away from the wall: " + state);
            }
        }

        clear(h);
        h.succeed();
    }

    /** Breaking one drops exactly itself, once. */
    @GameTest(template = TEMPLATE)
    public static void breakingDekoDropsItself(GameTestHelper h) {
        for (DeferredBlock<DekoBlock> holder : pieces()) {
            DekoBlock block = holder.get();
            clear(h);

            // A hanging piece needs its wall, or it falls before it is broken.
            BlockState state = block.defaultBlockState();
            // The default state decides whether support is needed. A hanging default gets stone on
            // the side opposite its FACING, so FACING SOUTH puts stone to the north.
            if (state.getValue(DekoBlock.WALL)) {
                h.setBlock(SPOT.relative(state.getValue(DekoBlock.FACING).getOpposite()), Blocks.STONE);
            }
            h.setBlock(SPOT, state);

            // Passing true to destroyBlock spawns the block's drops as item entities near SPOT.
            h.getLevel().destroyBlock(h.absolutePos(SPOT), true);

            List<ItemStack> drops = new ArrayList<>();
            // The search radius is one block around SPOT. Each stack is copied and its entity
            // discarded, so the next piece starts with no leftover drops.
            h.getLevel().getEntitiesOfClass(ItemEntity.class,
                    new AABB(h.absolutePos(SPOT)).inflate(1)).forEach(e -> {
                drops.add(e.getItem().copy());
                e.discard();
            });

            // Exactly one stack of size one, holding this block's own item, counts as a pass.
            check(drops.size() == 1 && drops.get(0).is(block.asItem()) && drops.get(0).getCount() == 1,
                    block.piece().name() + " drops " + drops);
        }

        clear(h);
        h.succeed();
    }

    /**
     * Every state has a non-empty shape inside its block. A full cube occludes
     * unless it is glass, everything else does not.
     */
    @GameTest(template = TEMPLATE)
    public static void everyDekoStateHasAShape(GameTestHelper h) {
        BlockPos pos = h.absolutePos(SPOT);

        for (DeferredBlock<DekoBlock> holder : pieces()) {
            String name = holder.get().piece().name();

            // Every possible state is checked, covering each combination of WALL and FACING as
            // well as any other properties.
            for (BlockState state : holder.get().getStateDefinition().getPossibleStates()) {
                VoxelShape shape = state.getShape(h.getLevel(), pos);
                check(!shape.isEmpty(), name + " has no shape in " + state);

                AABB box = shape.bounds();
                // The bounds must stay in the unit cube of the block, so no coordinate may fall
                // below 0 or rise above 1.
                check(box.minX >= 0 && box.minY >= 0 && box.minZ >= 0
                                && box.maxX <= 1 && box.maxY <= 1 && box.maxZ <= 1,
                        name + " shape leaves the block: " + box);

                boolean glass = "glas".equals(holder.get().piece().material());
                // Occlusion has to match fullCube and not glass. A full-cube piece whose material
                // is "glas" must not occlude, and a piece that is not a full cube never occludes.
                check(state.canOcclude() == (holder.get().piece().fullCube() && !glass),
                        name + " occludes " + state.canOcclude()
                                + " although full cube is " + holder.get().piece().fullCube());
            }
        }

        h.succeed();
    }

    /** Remove the wall behind a hanging piece and it drops, instead of hanging in the air. */
    @GameTest(template = TEMPLATE)
    public static void hangingDekoFallsWithItsWall(GameTestHelper h) {
        int tested = 0;
        for (DeferredBlock<DekoBlock> holder : pieces()) {
            DekoBlock block = holder.get();
            if (!block.piece().hangs()) continue;
            clear(h);

            BlockPos wall = SPOT.north();
            h.setBlock(wall, Blocks.STONE);
            // The hanging state is set directly instead of through place(), so only the reaction
            // to losing the wall is tested.
            h.setBlock(SPOT, block.defaultBlockState()
                    .setValue(DekoBlock.WALL, true)
                    .setValue(DekoBlock.FACING, Direction.SOUTH));
            h.setBlock(wall, Blocks.AIR);

            // The check runs right after the wall is removed, with no wait between, so the piece
            // has to break during the block update caused by that setBlock.
            check(h.getBlockState(SPOT).isAir(), block.piece().name() + " still hangs without a wall");
            boolean dropped = !h.getLevel().getEntitiesOfClass(ItemEntity.class,
                    new AABB(h.absolutePos(SPOT)).inflate(1),
                    e -> e.getItem().is(block.asItem())).isEmpty();
            check(dropped, block.piece().name() + " did not drop when its wall went");
            tested++;
        }
        // The tested counter keeps the test from passing without checking anything when no piece
        // in the catalog hangs.
        check(tested > 0, "no hanging piece in the catalog");
        clear(h);
        h.succeed();
    }
}
