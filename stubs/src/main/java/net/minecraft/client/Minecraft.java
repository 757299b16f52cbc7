// Stand-in for the client: the open screen, the client player and level, the font, sounds, models and the link to the server.
package net.minecraft.client;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.ClientAssets;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public MultiPlayerGameMode gameMode;
    @Nullable public Screen screen;

    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final ResourceManager resourceManager = new ClientAssets(Minecraft.class.getClassLoader());
    @Nullable private ClientPacketListener connection;
    private final Set<Integer> keysDown = new HashSet<>();
    private int guiWidth = 640;
    private int guiHeight = 360;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Shows a screen (or none): the old one is told it was removed, the new one is sized and initialised. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null && screen != this.screen) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, guiWidth, guiHeight);
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** True while the client is joined to the in-process server. */
    public boolean hasSingleplayerServer() {
        return connection != null && connection.getConnection().isMemoryConnection();
    }

    // ----- host side -----

    /**
     * Joins the client to the host's server: the client level and player, the connection, and the
     * server player whose open menu receives the client's clicks. Posts
     * {@link ClientPlayerNetworkEvent.LoggingIn} on the game bus.
     */
    public void login(ClientLevel level, LocalPlayer player, ServerPlayer serverPlayer, Connection connection) {
        this.level = level;
        this.player = player;
        player.setPos(serverPlayer.position());
        player.setUUID(serverPlayer.getUUID());
        this.connection = new ClientPacketListener(connection, level.registryAccess());
        this.gameMode = new MultiPlayerGameMode(serverPlayer);
        ServerPlayer.clientSide = new ClientSide();
        serverPlayer.mirrorInventoryTo(player);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(gameMode, player, connection));
    }

    /** Leaves the server: closes the screen, posts {@link ClientPlayerNetworkEvent.LoggingOut} and forgets the world. */
    public void logout() {
        setScreen(null);
        Connection conn = connection == null ? null : connection.getConnection();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(gameMode, player, conn));
        ServerPlayer.clientSide = null;
        level = null;
        player = null;
        gameMode = null;
        connection = null;
    }

    /** Presses and releases a key as the keyboard does: an open screen takes it, else it clicks the key mappings bound to it. */
    public void pressKey(int keyCode) {
        if (screen != null) screen.keyPressed(keyCode, 0, 0);
        else KeyMapping.click(keyCode);
    }

    public boolean isKeyDown(int keyCode) {
        return keysDown.contains(keyCode);
    }

    /** What the server player's menus need from this client: its inventory, and the screen to open or close. */
    private final class ClientSide implements ServerPlayer.ClientSide {
        @Override
        public Inventory clientInventory(ServerPlayer serverPlayer) {
            return player != null ? player.getInventory() : serverPlayer.getInventory();
        }

        @Override
        public void openScreen(ServerPlayer serverPlayer, AbstractContainerMenu clientMenu, Component title) {
            if (player == null) return;
            if (!MenuScreens.openScreen(clientMenu.getType(), clientMenu, title)) player.containerMenu = clientMenu;
        }

        @Override
        public void closeScreen(ServerPlayer serverPlayer) {
            if (player != null) player.clientSideCloseContainer();
        }
    }
}
