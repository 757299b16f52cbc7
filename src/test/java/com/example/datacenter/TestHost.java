package com.example.datacenter;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;

import standin.Interact;
import standin.StandInHost;

/** The mod loaded once on the stand-in host, with a running server and one player; every test class extends it. */
public abstract class TestHost {
    public static final StandInHost HOST;
    public static final MinecraftServer SERVER;
    public static final ServerLevel LEVEL;
    public static final ServerPlayer PLAYER;
    /** What the mod logged while it loaded. */
    public static final String LOAD_LOG;
    private static final AtomicInteger NEXT_AREA = new AtomicInteger();

    static {
        HOST = StandInHost.boot();
        LOAD_LOG = logged(() -> HOST.load(DataCenterMod.class));
        SERVER = HOST.startServer();
        LEVEL = SERVER.overworld();
        PLAYER = HOST.addPlayer("Dev");
        HOST.tick(1);
        // Solar Flux and Mekanism count as installed, from the start, with one item each.
        for (String id : new String[] {"solarflux:sp_1", "mekanism:basic_universal_cable"}) {
            net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.ITEM,
                    net.minecraft.resources.ResourceLocation.parse(id), new net.minecraft.world.item.Item(new net.minecraft.world.item.Item.Properties()));
        }
    }

    protected TestHost() {
    }

    /** A fresh spot of its own for each test, far from the others. */
    public static BlockPos area() {
        return new BlockPos(NEXT_AREA.incrementAndGet() * 64, 64, 0);
    }

    /** Runs a command line as the player, with the given permission level; the source keeps its feedback. */
    public static CommandSourceStack command(String line, int permission) {
        CommandSourceStack source = new CommandSourceStack(CommandSource.NULL, LEVEL, permission,
                PLAYER.getGameProfile().getName(), PLAYER.getName(), SERVER, PLAYER);
        SERVER.getCommands().performPrefixedCommand(source, line);
        return source;
    }

    /** The player, standing beside pos, places the item's block there by right-clicking the stone below. */
    public static InteractionResult place(ItemLike item, BlockPos pos) {
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        PLAYER.setPos(pos.getX() + 2.5, pos.getY(), pos.getZ() + 0.5);
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return Interact.useOn(PLAYER, pos.below(), Direction.UP);
    }

    /** The player right-clicks pos holding the stack (EMPTY for a bare hand). */
    public static InteractionResult use(BlockPos pos, ItemStack held) {
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, held);
        return Interact.useOn(PLAYER, pos, Direction.UP);
    }

    /** Runs the body and returns what was logged meanwhile (the logger writes to System.err). */
    public static String logged(Runnable body) {
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        System.setErr(new java.io.PrintStream(out, true));
        try {
            body.run();
        } finally {
            System.setErr(err);
        }
        err.print(out);
        return out.toString();
    }

    /** Runs the body with one key of the common config file set to value, then puts the file back. */
    protected static void withConfig(String key, String value, org.junit.jupiter.api.function.Executable body) throws Throwable {
        withConfig(body, key, value);
    }

    /** Runs the body with the given keys (key, value, key, value, ...) set in the common config file, then puts the file back. */
    protected static void withConfig(org.junit.jupiter.api.function.Executable body, String... keyValues) throws Throwable {
        java.nio.file.Path file = net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get().resolve("datacenter-common.toml");
        String before = java.nio.file.Files.readString(file);
        String edited = before;
        for (int i = 0; i < keyValues.length; i += 2) {
            edited = edited.replaceFirst("(?m)^(\\s*" + keyValues[i] + "\\s*=).*$", "$1 " + keyValues[i + 1]);
        }
        try {
            java.nio.file.Files.writeString(file, edited);
            HOST.reloadConfigs();
            body.execute();
        } finally {
            java.nio.file.Files.writeString(file, before);
            HOST.reloadConfigs();
        }
    }
}
