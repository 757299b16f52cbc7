// Stand-in for AE2's IGrid: a network of nodes that hands out its services by type.
package appeng.api.networking;

public interface IGrid {
    <C extends IGridService> C getService(Class<C> serviceClass);
}
