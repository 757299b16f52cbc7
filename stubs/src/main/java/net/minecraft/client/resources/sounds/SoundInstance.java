// Stand-in for a playable sound: which sound, how loud and at what pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    double getX();

    double getZ();

    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }
}
