// Stand-in host: loads a mod as the loader would (mod bus, registration, config, setup) and runs a server for it.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInHost {
    private static final Logger LOG = LoggerFactory.getLogger("StandInHost");
    /** The host is client and integrated server in one process. */
    public static final Dist DIST = Dist.CLIENT;

    private final IEventBus modBus;
    private ModContainer container;
    private Object mod;
    private MinecraftServer server;
    private ServerPlayer clientPlayer;

    private StandInHost(IEventBus modBus) {
        this.modBus = modBus;
    }

    public static StandInHost boot() {
        StandInHost host = new StandInHost(BusBuilder.builder().build());
        NetworkRegistry.setup(() -> host.server, () -> host.clientPlayer);
        return host;
    }

    public MinecraftServer server() {
        return server;
    }

    /** Creates the server with its one level, lets mods add commands and posts the start events. */
    public MinecraftServer startServer() {
        server = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        server.getAllLevels().forEach(level -> NeoForge.EVENT_BUS.post(new LevelEvent.Load(level)));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    /** Joins a player to the overworld; the first one is also the local client's player. */
    public ServerPlayer addPlayer(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name),
                ClientInformation.createDefault());
        server.getPlayerList().addPlayer(player);
        if (clientPlayer == null) {
            // The first player is the local client's: the client logs in to its own copy of the level.
            clientPlayer = player;
            Minecraft minecraft = Minecraft.getInstance();
            ClientLevel clientLevel = new ClientLevel(server.overworld());
            minecraft.login(clientLevel, new LocalPlayer(minecraft, clientLevel, player.getGameProfile()), player,
                    new Connection(true));
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void removePlayer(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().removePlayer(player);
        if (clientPlayer == player) {
            clientPlayer = null;
            Minecraft.getInstance().logout();
        }
    }

    /** Runs n server ticks (each posts ServerTickEvent.Pre and Post), each followed by the client's tick and ClientTickEvent.Post. */
    public void tick(int n) {
        Minecraft minecraft = Minecraft.getInstance();
        for (int i = 0; i < n; i++) {
            server.tickServer(() -> true);
            if (minecraft.level != null) {
                minecraft.level.tickBlockEntities();
                minecraft.getSoundManager().tick();
            }
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /** Runs one console line as the server's own source (permission 4); CommandEvent is posted first. */
    public int runCommand(String line) {
        return server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
    }

    /** Logs every player out, then posts the stop events, saves the world and unloads the levels. */
    public void stopServer() {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            removePlayer(player);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.saveEverything(false, true, true);
        server.getAllLevels().forEach(level -> NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level)));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        server = null;
    }

    public IEventBus modBus() {
        return modBus;
    }

    public ModContainer container() {
        return container;
    }

    public Object mod() {
        return mod;
    }

    /** Constructs the @Mod class, registers its subscribers, loads its configs and posts the loading events. */
    public Object load(Class<?> modClass) {
        Mod annotation = modClass.getAnnotation(Mod.class);
        if (annotation == null) {
            throw new IllegalArgumentException(modClass + " carries no @Mod");
        }
        container = new ModContainer(annotation.value(), modBus);
        if (Arrays.asList(annotation.dist()).contains(DIST)) {
            mod = construct(modClass);
        }
        registerSubscribers(modClass);
        for (ModConfig config : container.getConfigs()) {
            ModConfigs.load(config);
            modBus.post(new ModConfigEvent.Loading(config));
        }
        modBus.post(new DataPackRegistryEvent.NewRegistry());
        RegisterEvent.postAll(modBus);
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.suppliers()));
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        postSetup(new FMLCommonSetupEvent());
        postSetup(new FMLClientSetupEvent());
        if (ModList.get().isLoaded("ponder")) {
            PonderIndex.registerAll();
        }
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new ModelEvent.RegisterAdditional(Minecraft.getInstance().getModelManager().additional()));
        return mod;
    }

    /** Re-reads every config file of the mod and posts ModConfigEvent.Reloading for each. */
    public void reloadConfigs() {
        for (ModConfig config : container.getConfigs()) {
            ModConfigs.load(config);
            modBus.post(new ModConfigEvent.Reloading(config));
        }
    }

    /**
     * The event is posted on the calling thread and its enqueued work runs straight after. The
     * loader dispatches these setup events on worker threads and runs the enqueued work on the
     * main thread afterwards.
     */
    private void postSetup(ParallelDispatchEvent event) {
        modBus.post(event);
        event.runEnqueuedWork();
    }

    private Object construct(Class<?> modClass) {
        // The declared constructor with the most parameters is picked here, private ones included,
        // while the loader requires the mod class to have exactly one public constructor.
        Constructor<?> constructor = Arrays.stream(modClass.getDeclaredConstructors())
                .max((a, b) -> Integer.compare(a.getParameterCount(), b.getParameterCount()))
                .orElseThrow();
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(type -> {
            if (type == IEventBus.class) {
                return modBus;
            } else if (type == ModContainer.class) {
                return container;
            } else if (type == Dist.class) {
                return DIST;
            }
            throw new IllegalArgumentException("Cannot supply a " + type.getName() + " to " + modClass.getName());
        }).toArray();
        try {
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException re ? re : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finds the @EventBusSubscriber classes beside the mod class and puts their static handlers on their bus. */
    private void registerSubscribers(Class<?> modClass) {
        for (String name : classNamesBeside(modClass)) {
            Class<?> type;
            try {
                type = Class.forName(name, false, modClass.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(DIST)
                    || !(sub.modid().isEmpty() || sub.modid().equals(container.getModId()))) {
                continue;
            }
            IEventBus bus = sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS;
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent marker = method.getAnnotation(SubscribeEvent.class);
                if (marker != null && Modifier.isStatic(method.getModifiers())) {
                    addListener(bus, method, marker);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void addListener(IEventBus bus, Method method, SubscribeEvent marker) {
        Class<? extends Event> eventType = (Class<? extends Event>) method.getParameterTypes()[0];
        boolean modEvent = IModBusEvent.class.isAssignableFrom(eventType);
        if (modEvent != (bus == modBus)) {
            // The real buses refuse such a listener; here it is left out with a warning.
            LOG.warn("{}.{} listens to {} on the {} bus, where that event is never posted; left out",
                    method.getDeclaringClass().getName(), method.getName(), eventType.getSimpleName(),
                    bus == modBus ? "mod" : "game");
            return;
        }
        method.setAccessible(true);
        bus.addListener(marker.priority(), marker.receiveCanceled(), (Class<Event>) eventType, event -> {
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException re ? re : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The names of all classes in the mod class's package and below, from its directory or jar. */
    private static List<String> classNamesBeside(Class<?> modClass) {
        // Only classes in the mod class's package and below are found, while the loader takes
        // subscribers from its scan of the whole mod file.
        String prefix = modClass.getPackageName().replace('.', '/') + "/";
        List<String> names = new ArrayList<>();
        try {
            Path root = Paths.get(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(root)) {
                Path dir = root.resolve(prefix);
                try (Stream<Path> files = Files.walk(dir)) {
                    files.map(p -> root.relativize(p).toString().replace('\\', '/')).forEach(names::add);
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(prefix)).forEach(names::add);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return names.stream().filter(n -> n.endsWith(".class"))
                .map(n -> n.substring(0, n.length() - ".class".length()).replace('/', '.')).toList();
    }
}
