// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod names, registered in SOUND_EVENT.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only these five sounds are registered by this stub, while vanilla SoundEvents registers every
 * game sound when the class loads.
 */
public final class SoundEvents {
    public static final SoundEvent ENCHANTMENT_TABLE_USE = register("block.enchantment_table.use");
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
    public static final SoundEvent BEACON_AMBIENT = register("block.beacon.ambient");
    public static final SoundEvent BEACON_DEACTIVATE = register("block.beacon.deactivate");
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = Registry.registerForHolder(
            BuiltInRegistries.SOUND_EVENT, ResourceLocation.withDefaultNamespace("ui.button.click"),
            SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("ui.button.click")));

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
