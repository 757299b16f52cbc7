// Stand-in for Minecraft's Attributes: the attributes the mod names, as holders.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = create("attribute.name.generic.max_health", 20.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = create("attribute.name.generic.movement_speed", 0.7);
    public static final Holder<Attribute> FOLLOW_RANGE = create("attribute.name.generic.follow_range", 32.0);

    private Attributes() {
    }

    /**
     * Direct, unregistered holders here; Minecraft registers these in the attribute registry.
     */
    private static Holder<Attribute> create(String descriptionId, double defaultValue) {
        return Holder.direct(new Attribute(descriptionId, defaultValue));
    }
}
