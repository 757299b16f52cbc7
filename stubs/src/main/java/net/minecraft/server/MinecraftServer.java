// Stand-in for Minecraft's MinecraftServer: levels, players, commands, the tick loop, and saving.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldPath;
    private final RegistryAccess.Frozen registries;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private int tickCount;

    /** A server over the world folder named by the system property standin.worldDir, else a fresh temporary one. */
    public MinecraftServer() {
        this(defaultWorldPath(), RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
    }

    private static Path defaultWorldPath() {
        String dir = System.getProperty("standin.worldDir");
        if (dir != null) return Path.of(dir);
        try {
            return java.nio.file.Files.createTempDirectory("standin-world");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A server over the world folder, with the overworld as its one level (loaded from disk if saved). */
    public MinecraftServer(Path worldPath, RegistryAccess.Frozen registries) {
        this.worldPath = worldPath;
        this.registries = registries;
        // Only the overworld exists here; the game also creates a level for each other dimension,
        // such as the nether and the end.
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD, worldPath);
        levels.put(Level.OVERWORLD, overworld);
        overworld.load();
    }

    public RegistryAccess.Frozen registryAccess() {
        return registries;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public int getTickCount() {
        return tickCount;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    /** A command source for the server console: full permission, no entity. */
    public CommandSourceStack createCommandSourceStack() {
        // The source here is CommandSource.NULL at no set position, where the game uses the server
        // itself, placed at the overworld spawn.
        return new CommandSourceStack(CommandSource.NULL, overworld(), 4, "Server",
                Component.literal("Server"), this, null);
    }

    /** One server tick: queued tasks, the pre event, every level, the post event. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    /** Saves every level (chunks, block entities, saved data). */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        // Ignores all three flags, writes only the levels and always returns true, where the game
        // also saves players and returns its chunk-saving result.
        for (ServerLevel level : levels.values()) level.save();
        return true;
    }
}
