// Stand-in for AE2's managed grid node: a block entity's node, joined to a grid by the host or a test.
package appeng.me;

import javax.annotation.Nullable;

import appeng.api.networking.IGrid;
import appeng.api.networking.IManagedGridNode;

public class ManagedGridNode implements IManagedGridNode {
    @Nullable private IGrid grid;
    private boolean ready;

    @Nullable
    @Override
    public IGrid getGrid() {
        return ready ? grid : null;
    }

    /** Called when the owning block entity loads; a node only reports its grid once ready. */
    public void create() {
        ready = true;
    }

    /** Called when the owning block entity is removed. */
    public void destroy() {
        ready = false;
        grid = null;
    }

    /** Joins the node to a grid (or leaves it with null), as placing a cable next to it would. */
    public void setGrid(@Nullable IGrid grid) {
        this.grid = grid;
    }
}
