// Stand-in for AE2's IGridService: a service a grid offers to its nodes.
package appeng.api.networking;

public interface IGridService {
}
