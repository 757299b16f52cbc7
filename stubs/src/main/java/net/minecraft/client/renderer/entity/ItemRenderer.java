// Stand-in for the item renderer: draws nothing, but records each item it is asked to draw with its pose.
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
import org.joml.Matrix4f;

public class ItemRenderer {
    /** One draw: the stack, the model given (null = the item's own), the pose matrix and the light. */
    public record Rendered(ItemStack stack, @Nullable BakedModel model, Matrix4f pose, int light) {}

    private final List<Rendered> rendered = new ArrayList<>();

    public void render(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
                       MultiBufferSource bufferSource, int combinedLight, int combinedOverlay, BakedModel model) {
        if (!stack.isEmpty()) rendered.add(new Rendered(stack.copy(), model, new Matrix4f(poseStack.last().pose()), combinedLight));
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int combinedLight, int combinedOverlay,
                             PoseStack poseStack, MultiBufferSource bufferSource, @Nullable Level level, int seed) {
        if (!stack.isEmpty()) rendered.add(new Rendered(stack.copy(), null, new Matrix4f(poseStack.last().pose()), combinedLight));
    }

    /** What was drawn since the last {@link #clearRendered()}. */
    public List<Rendered> rendered() {
        return List.copyOf(rendered);
    }

    public void clearRendered() {
        rendered.clear();
    }
}
