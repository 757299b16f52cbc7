// Stand-in for AE2's IManagedGridNode: a block entity's handle on its grid node.
package appeng.api.networking;

import javax.annotation.Nullable;

public interface IManagedGridNode {
    /** The grid the node belongs to, or null while it is not connected. */
    @Nullable
    IGrid getGrid();
}
