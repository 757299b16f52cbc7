package com.example.datacenter.skyworldsintegration;

import net.neoforged.fml.ModList;

/**
 * The only way into the SkyWorlds integration: without SkyWorlds installed none of its classes
 * (nor {@link SkyWorldsLink}) is touched.
 */
public final class SkyWorldsBridge {

    private static final String MOD_ID = "skyworlds";

    private SkyWorldsBridge() {
    }

    /** Connects scores, seasons, the machine freezer and island starter kits when SkyWorlds is present. */
    public static void register() {
        if (ModList.get().isLoaded(MOD_ID)) {
            SkyWorldsLink.register();
        }
    }
}
