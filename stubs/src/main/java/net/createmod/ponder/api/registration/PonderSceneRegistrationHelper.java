// Stand-in for Ponder's scene registration helper: binds storyboards and schematics to components.
package net.createmod.ponder.api.registration;

public interface PonderSceneRegistrationHelper<T> {
    MultiSceneBuilder forComponents(Iterable<? extends T> components);
}
