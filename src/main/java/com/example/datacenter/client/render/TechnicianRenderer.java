/*
 * Renders the technician entity on the vanilla humanoid model baked from the player layer, always
 * with the same fixed technician texture.
 */
package com.example.datacenter.client.render;

import com.example.datacenter.staff.TechnicianEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Draws the technician with the player model and the mod's technician skin. */
public class TechnicianRenderer extends HumanoidMobRenderer<TechnicianEntity, HumanoidModel<TechnicianEntity>> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("datacenter", "textures/entity/technician.png");

    public TechnicianRenderer(EntityRendererProvider.Context context) {
        // The 0.5f is the shadow radius passed to the mob renderer.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(TechnicianEntity technician) {
        // The same texture for every technician, whatever its state.
        return TEXTURE;
    }
}
