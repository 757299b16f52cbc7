// Stand-in for Minecraft's MobCategory: the spawn group an entity type belongs to.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC
}
