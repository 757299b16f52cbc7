// Stand-in for a key binding to its default key; presses of its key count as clicks once it is registered.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyMapping {
    private static final Map<Integer, List<KeyMapping>> BOUND = new HashMap<>();

    private final int keyCode;
    private int clickCount;

    /** The name and category label the controls screen, which the host doesn't have. */
    public KeyMapping(String name, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    /** True once for each press of the key since the last call. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    // ----- host side -----

    /** Binds a registered mapping to its default key, as the game's options do. */
    public static void bind(KeyMapping mapping) {
        BOUND.computeIfAbsent(mapping.keyCode, k -> new ArrayList<>()).add(mapping);
    }

    /** A press of the key, with no screen open, clicks every mapping bound to it. */
    static void click(int keyCode) {
        BOUND.getOrDefault(keyCode, List.of()).forEach(mapping -> mapping.clickCount++);
    }
}
