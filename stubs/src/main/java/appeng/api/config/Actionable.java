// Stand-in for AE2's Actionable: whether an energy or item operation is carried out or only simulated.
package appeng.api.config;

public enum Actionable {
    MODULATE,
    SIMULATE
}
