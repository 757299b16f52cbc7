// Stand-in for Minecraft's Connection: the link to the other side; only says whether it is in-process.
package net.minecraft.network;

public class Connection {
    private final boolean memory;

    /** A memory connection is a client and server in one process (single player). */
    public Connection(boolean memory) {
        this.memory = memory;
    }

    public boolean isMemoryConnection() {
        return memory;
    }
}
