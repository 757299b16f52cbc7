// Stand-in for Minecraft's ServerPlayer: a player on the server; opens menus (building their client half) and records the messages it gets.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    /**
     * The client half of the host, set by the host's client side: which inventory a client menu is
     * built over, and the screen that opens for a client menu. Without it the client menu is built
     * over this player's own inventory and no screen opens.
     */
    public interface ClientSide {
        Inventory clientInventory(ServerPlayer player);

        void openScreen(ServerPlayer player, AbstractContainerMenu clientMenu, Component title);

        void closeScreen(ServerPlayer player);
    }

    @Nullable
    public static ClientSide clientSide;

    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private final ClientInformation clientInformation;
    private int containerCounter;
    @Nullable
    private AbstractContainerMenu clientMenu;
    private final List<Component> chatMessages = new ArrayList<>();
    private final List<Component> actionBarMessages = new ArrayList<>();
    private boolean creative;
    private boolean spectator;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation info) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.clientInformation = info;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean isSpectator() {
        return spectator;
    }

    @Override
    public boolean isCreative() {
        return creative;
    }

    // ---- messages ----

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        (overlay ? actionBarMessages : chatMessages).add(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    /** The chat lines this player was sent, oldest first. */
    public List<Component> getChatMessages() {
        return Collections.unmodifiableList(chatMessages);
    }

    /** The action-bar lines this player was sent, oldest first. */
    public List<Component> getActionBarMessages() {
        return Collections.unmodifiableList(actionBarMessages);
    }

    // ---- menus ----

    private void nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
    }

    /**
     * Creates the server menu, writes the extra data, builds the client menu from that data through
     * the menu type, sends it the menu's contents and opens the screen bound to the type.
     */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider menuProvider,
                                @Nullable Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (menuProvider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        nextContainerCounter();
        AbstractContainerMenu menu = menuProvider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        if (extraDataWriter != null) extraDataWriter.accept(buf);
        Inventory clientInventory = clientSide != null ? clientSide.clientInventory(this) : getInventory();
        AbstractContainerMenu client = menu.getType().create(containerCounter, clientInventory, buf);
        containerMenu = menu;
        clientMenu = client;
        menu.setSynchronizer(new ClientMirror(client));
        if (clientSide != null) clientSide.openScreen(this, client, menuProvider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    /** The client half of the open menu, kept in step with the server menu every tick. */
    @Nullable
    public AbstractContainerMenu getClientMenu() {
        return clientMenu;
    }

    @Override
    public void closeContainer() {
        if (clientSide != null && clientMenu != null) clientSide.closeScreen(this);
        doCloseContainer();
    }

    @Override
    public void doCloseContainer() {
        super.doCloseContainer();
        clientMenu = null;
    }

    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
        if (containerMenu != inventoryMenu) inventoryMenu.broadcastChanges();
    }

    /** Host hook: the inventory menu is mirrored onto the client player's, as the game keeps the two in step. */
    public void mirrorInventoryTo(Player clientPlayer) {
        inventoryMenu.setSynchronizer(new ClientMirror(clientPlayer.inventoryMenu));
    }

    /** Applies what the server menu sends to the client menu, as the client does with the packets. */
    private static final class ClientMirror implements ContainerSynchronizer {
        private final AbstractContainerMenu client;

        ClientMirror(AbstractContainerMenu client) {
            this.client = client;
        }

        @Override
        public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] data) {
            for (int i = 0; i < items.size() && i < client.slots.size(); i++) setIfDifferent(i, items.get(i));
            client.setCarried(carried);
            // Each value travels as a signed short, as in the set-data packet.
            for (int i = 0; i < data.length && i < client.getDataCount(); i++) client.setData(i, (short) data[i]);
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            if (slot < client.slots.size()) setIfDifferent(slot, stack);
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            client.setCarried(stack);
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int index, int value) {
            if (index < client.getDataCount()) client.setData(index, (short) value);
        }

        /** A client slot that already shows the same stack (e.g. the same container) is left alone. */
        private void setIfDifferent(int slot, ItemStack stack) {
            if (!ItemStack.matches(client.getSlot(slot).getItem(), stack)) {
                client.setItem(slot, client.getStateId(), stack);
            }
        }
    }

    private final net.minecraft.server.PlayerAdvancements advancements = new net.minecraft.server.PlayerAdvancements();

    public net.minecraft.server.PlayerAdvancements getAdvancements() {
        return advancements;
    }
}
