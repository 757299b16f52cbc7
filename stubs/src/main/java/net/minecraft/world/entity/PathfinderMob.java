// Stand-in for Minecraft's PathfinderMob: the base of mobs that walk somewhere (the walking is the subclass's own).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
