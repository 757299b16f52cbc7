// Stand-in for Nuclear Science's fission control rod contract: a reactor reads how far the rod is inserted.
package nuclearscience.common.tile.reactor.fission;

public interface IFissionControlRod {
    /** Insertion in percent: 0 fully withdrawn, 100 fully inserted. */
    int getInsertion();
}
