// Stand-in for the item renderer: the headless host draws nothing, it only records which stack was drawn with which model.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /** One draw: the stack, and the model it was drawn with (null: the item's own model). */
    public record Draw(ItemStack stack, @Nullable BakedModel model) {
    }

    private final List<Draw> drawn = new ArrayList<>();

    public void render(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
                       MultiBufferSource bufferSource, int combinedLight, int combinedOverlay, BakedModel model) {
        drawn.add(new Draw(stack, model));
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int combinedLight, int combinedOverlay,
                             PoseStack poseStack, MultiBufferSource bufferSource, @Nullable Level level, int seed) {
        drawn.add(new Draw(stack, null));
    }

    public List<Draw> drawn() {
        return drawn;
    }
}
