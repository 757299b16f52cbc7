// Stand-in for the client sound manager: plays nothing, records every sound it is asked to play and ticks the tickable ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private final List<TickableSoundInstance> ticking = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        if (sound instanceof TickableSoundInstance t && !t.isStopped()) ticking.add(t);
    }

    /** One client tick: every playing tickable sound updates; stopped ones end. */
    public void tick() {
        for (TickableSoundInstance t : List.copyOf(ticking)) {
            if (!t.isStopped()) t.tick();
        }
        ticking.removeIf(TickableSoundInstance::isStopped);
    }

    /** Every sound played so far, oldest first. */
    public List<SoundInstance> played() {
        return List.copyOf(played);
    }

    /** The tickable sounds still playing. */
    public List<TickableSoundInstance> playing() {
        return List.copyOf(ticking);
    }
}
