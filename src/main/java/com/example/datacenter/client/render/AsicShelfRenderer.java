/*
 * Renders the items stocked in a shelf's bays. Bay boxes come from AsicShelfLayout in pixel units,
 * and each item is shrunk so its listed model size fits its box, centred across the bay and set on
 * the box floor. The whole shelf is rotated about the block centre to its facing. Bays lying
 * outside the block's own cell take their light from the neighbouring position. Running shelves
 * draw the AsicRunModels spinning variant where one exists, otherwise the ordinary static item
 * render; the culling box grows for shelves with more than four bays.
 */
package com.example.datacenter.client.render;

import com.example.datacenter.asic.AsicShelfBlockEntity;
import com.example.datacenter.asic.AsicShelfLayout;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Draws each stocked bay's item inside its bay box, scaled to fit.
 * Empty bays and items without a known model size are skipped.
 */
public class AsicShelfRenderer implements BlockEntityRenderer<AsicShelfBlockEntity> {

    private final ItemRenderer itemRenderer;

    public AsicShelfRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(AsicShelfBlockEntity shelf, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        ItemStackHandler bays = shelf.getInventory();
        // Each box is {minX, minY, minZ, maxX, maxY, maxZ} in pixels; MODEL_SIZE arrays below hold
        // width, height and depth, then the model's origin offsets.
        float[][] boxes = AsicShelfLayout.bays(shelf.getBays());
        Level level = shelf.getLevel();
        Direction facing = shelf.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        // posSeed + bay later gives every bay its own seed for renderStatic.
        int posSeed = shelf.getBlockPos().hashCode();
        boolean running = shelf.isRunning();

        // Bail before touching the pose stack for an empty shelf.
        boolean any = false;
        // Only indices that have both an inventory slot and a box count; the drawing loop uses the
        // same bound.
        for (int i = 0; i < Math.min(bays.getSlots(), boxes.length); i++) {
            if (!bays.getStackInSlot(i).isEmpty()) {
                any = true;
                break;
            }
        }
        if (!any) return;

        poseStack.pushPose();
        poseStack.translate(0.5, 0.5, 0.5);
        // Puts bay coordinates in the shelf's own frame; e.g. facing south (yRot 0) turns 180
        // degrees, facing north (yRot 180) turns none.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - facing.toYRot()));

        for (int bay = 0; bay < Math.min(bays.getSlots(), boxes.length); bay++) {
            ItemStack stack = bays.getStackInSlot(bay);
            if (stack.isEmpty()) continue;
            float[] size = AsicShelfLayout.MODEL_SIZE.get(
                    BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
            // Items without a MODEL_SIZE entry are not drawn at all.
            if (size == null) continue;
            float[] b = boxes[bay];
            float bayW = b[3] - b[0], bayH = b[4] - b[1], bayD = b[5] - b[2];
            // Capped at 1 so items only ever shrink, and the 0.001 floor avoids dividing by zero.
            // Example: a bay 8 wide with a model 16 wide, other axes fitting, gives scale 0.5.
            float scale = Math.min(1.0F, Math.min(bayW / Math.max(0.001F, size[0]),
                    Math.min(bayH / Math.max(0.001F, size[1]), bayD / Math.max(0.001F, size[2]))));
            // Centred horizontally, anchored to the bay's floor.
            float placedX = b[0] + (bayW - size[0] * scale) / 2.0F;
            float placedY = b[1];
            // Depth is not centred: the item sits half a pixel in from the box's minimum z.
            float placedZ = b[2] + 0.5F;
            // The shelf's own light is right unless this bay reaches a
            // neighbour cell, whose light is what actually lands there.
            int light = packedLight;
            // A box starting left of x = 0 or at y of 16 or more lies outside this block's cell.
            if (level != null && (b[0] < 0.0F || b[1] >= 16.0F)) {
                // Floor division rounds toward the lower cell: minX of -4 or -16 gives column -1,
                // one cell counter-clockwise of facing; minY of 16 gives row 1, one block up.
                int column = (int) Math.floor(b[0] / 16.0F);
                int row = (int) Math.floor(b[1] / 16.0F);
                BlockPos at = shelf.getBlockPos()
                        .relative(facing.getClockWise(), column).above(row);
                light = LevelRenderer.getLightColor(level, at);
            }

            // Pushed per bay so this bay's translate and scale are undone before the next one.
            poseStack.pushPose();
            // Bay position in pixels, offset by the model's origin and
            // scaled about the block centre.
            poseStack.translate(
                    (placedX - scale * size[3]) / 16.0 - 0.5 + 0.5 * scale,
                    (placedY - scale * size[4]) / 16.0 - 0.5 + 0.5 * scale,
                    (placedZ - scale * size[5]) / 16.0 - 0.5 + 0.5 * scale);
            // Scale follows the translate, so it acts about the translated point; the 0.5 * scale
            // term above is what keeps the scaled model's corner at the placed position.
            poseStack.scale(scale, scale, scale);
            // Only a running shelf asks for a spinning variant, and a null answer falls back to
            // renderStatic.
            BakedModel spinning = running
                    ? AsicRunModels.running(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath())
                    : null;
            if (spinning != null) {
                itemRenderer.render(stack, ItemDisplayContext.NONE, false,
                        poseStack, buffer, light, packedOverlay, spinning);
            } else {
                itemRenderer.renderStatic(stack, ItemDisplayContext.NONE,
                        light, packedOverlay, poseStack, buffer, level, posSeed + bay);
            }
            poseStack.popPose();
        }

        // Closes the push made before the loop.
        poseStack.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(AsicShelfBlockEntity shelf) {
        // inflate adds one block on each horizontal side and expandTowards two blocks upward,
        // matching bays that use side or upper neighbour cells.
        BlockPos pos = shelf.getBlockPos();
        // Shelves with more than four bays spill into neighbouring cells;
        // widen the box so the row is never culled.
        return shelf.getBays() > 4
                ? new AABB(pos).inflate(1.0, 0.0, 1.0).expandTowards(0.0, 2.0, 0.0)
                : new AABB(pos);
    }
}
