// Stand-in for the menu-type to screen binding: screens registered per MenuType, opened when the host opens a menu.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {
    }

    /** Binds a screen constructor to a menu type; a second binding for the same type is refused. */
    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        ScreenConstructor<?, ?> old = SCREENS.putIfAbsent(type, factory);
        if (old != null) throw new IllegalStateException("Duplicate attempt to register a screen for " + type);
    }

    /**
     * Host hook, called when a menu opens on the client: builds the screen bound to {@code type}
     * over the client menu, makes the menu the player's open container and shows the screen
     * (which runs its init at the current GUI size). Returns false when no screen is bound.
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> boolean openScreen(MenuType<?> type, T menu, Component title) {
        ScreenConstructor<T, ?> factory = (ScreenConstructor<T, ?>) SCREENS.get(type);
        if (factory == null) return false;
        Minecraft mc = Minecraft.getInstance();
        Screen screen = factory.create(menu, mc.player.getInventory(), title);
        mc.player.containerMenu = menu;
        mc.setScreen(screen);
        return true;
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U create(T menu, Inventory inventory, Component title);
    }
}
