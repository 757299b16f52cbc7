// Stand-in for Minecraft's LivingEntity: an entity with attributes, a head rotation, items in its hands, and a death.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private float yHeadRot;
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // As on the real host, a living type must have been given attributes (EntityAttributeCreationEvent).
        this.attributes = DefaultAttributes.getSupplier(type);
    }

    public abstract ItemStack getItemInHand(InteractionHand hand);

    public abstract void setItemInHand(InteractionHand hand, ItemStack stack);

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /** The entity has died; it leaves the level on its next tick. */
    public void die(DamageSource source) {
        dead = true;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !dead;
    }

    @Override
    public void tick() {
        super.tick();
        if (dead) discard();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("yHeadRot", yHeadRot);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        yHeadRot = tag.getFloat("yHeadRot");
    }
}
