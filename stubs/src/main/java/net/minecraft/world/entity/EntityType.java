// Stand-in for Minecraft's EntityType: names a kind of entity, its size and category, and makes new ones.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    /**
     * ITEM and PLAYER carry no factory here, so create gives null for ITEM, unlike Minecraft,
     * where ITEM makes an ItemEntity. PLAYER also gets the MISC category here rather than
     * Minecraft's PLAYER category.
     */
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", 0.25F, 0.25F);
    public static final EntityType<Player> PLAYER = new EntityType<>("player", 0.6F, 1.8F);

    private final String name;
    private final float width;
    private final float height;
    @Nullable
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final int clientTrackingRange;

    public EntityType(String name, float width, float height) {
        this(name, width, height, null, MobCategory.MISC, 5);
    }

    private EntityType(String name, float width, float height, @Nullable EntityFactory<T> factory,
                       MobCategory category, int clientTrackingRange) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.factory = factory;
        this.category = category;
        this.clientTrackingRange = clientTrackingRange;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** A new entity of this type in the level (not yet added), or null when the type has no factory. */
    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    @Override
    public String toString() {
        return name;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private int clientTrackingRange = 5;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public EntityType<T> build(String id) {
            return new EntityType<>(id, width, height, factory, category, clientTrackingRange);
        }
    }
}
