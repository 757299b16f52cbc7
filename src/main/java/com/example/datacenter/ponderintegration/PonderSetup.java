package com.example.datacenter.ponderintegration;

import com.example.datacenter.DataCenterMod;

import net.createmod.ponder.foundation.PonderIndex;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Hands the mod's scenes to Ponder at client setup. Without Ponder installed none of its classes
 * is touched.
 */
@EventBusSubscriber(modid = DataCenterMod.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PonderSetup {

    private PonderSetup() {
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        if (ModList.get().isLoaded("ponder")) {
            PonderIndex.addPlugin(new DataCenterPonderPlugin());
        }
    }
}
