// Stand-in for FML's ModList: which mods count as loaded, taken from the system property "standin.mods".
package net.neoforged.fml;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loadedIds().contains(modId);
    }

    /** Read on every call, so a test may change the property between runs. */
    private static Set<String> loadedIds() {
        Set<String> ids = new LinkedHashSet<>(Set.of("minecraft", "neoforge", "datacenter"));
        String extra = System.getProperty("standin.mods", "");
        Arrays.stream(extra.split(",")).map(String::trim).filter(s -> !s.isEmpty()).forEach(ids::add);
        return ids;
    }
}
