// Stand-in for Minecraft's SimpleSoundInstance: a one-shot sound; UI sounds play at full volume without position.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
        super(sound, SoundSource.MASTER, SoundInstance.createUnseededRandom());
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A sound played at the centre of a block. */
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random,
                               BlockPos pos) {
        super(sound, source, random);
        this.volume = volume;
        this.pitch = pitch;
        this.x = pos.getX() + 0.5;
        this.y = pos.getY() + 0.5;
        this.z = pos.getZ() + 0.5;
    }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance(sound.value(), 0.25F, pitch);
    }
}
