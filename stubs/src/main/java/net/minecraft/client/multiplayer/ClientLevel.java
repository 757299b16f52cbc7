// Stand-in for the client's level: a client-side level that its server level keeps in step (blocks, block entities, time).
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel source;

    /** A client level mirroring {@code source}: the server level sends it every block and block entity change. */
    public ClientLevel(ServerLevel source) {
        super(true, source.dimension(), source.registryAccess());
        this.source = source;
        source.setClientView(this);
    }

    /** The rules the server sends along; the client sees the server level's. */
    @Override
    public GameRules getGameRules() {
        return source.getGameRules();
    }
}
