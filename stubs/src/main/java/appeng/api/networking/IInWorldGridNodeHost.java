// Stand-in for AE2's IInWorldGridNodeHost: a block entity in the world that hosts grid nodes cables can join.
package appeng.api.networking;

public interface IInWorldGridNodeHost {
}
