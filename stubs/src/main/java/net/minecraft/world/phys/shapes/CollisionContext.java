// Stand-in for Minecraft's CollisionContext: who is asking for a shape (only "nobody" here).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return Empty.INSTANCE;
    }

    final class Empty implements CollisionContext {
        static final Empty INSTANCE = new Empty();
    }
}
