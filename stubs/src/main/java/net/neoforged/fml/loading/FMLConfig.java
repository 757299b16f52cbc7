// Stand-in for FML's FMLConfig: only the default-config folder name, relative to the game folder.
package net.neoforged.fml.loading;

public final class FMLConfig {
    private FMLConfig() {
    }

    public static String defaultConfigPath() {
        return System.getProperty("standin.defaultconfigs", "defaultconfigs");
    }
}
