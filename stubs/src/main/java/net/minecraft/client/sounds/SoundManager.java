// Stand-in for the client sound manager: plays nothing, records every sound it is asked to play.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }

    /** Every sound played so far, oldest first. */
    public List<SoundInstance> played() {
        return List.copyOf(played);
    }
}
