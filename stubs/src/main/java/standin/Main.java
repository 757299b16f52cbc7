// Stand-in host's start: boots the host, loads the named @Mod class, runs a server with one player and a console.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;

public final class Main {
    private Main() {
    }

    /** Args: the @Mod class, then optionally the player's name. Console lines run as commands until "stop". */
    public static void main(String[] args) throws IOException, ClassNotFoundException {
        // The world lives in the game folder, so it is there again at the next start.
        if (System.getProperty("standin.worldDir") == null) {
            System.setProperty("standin.worldDir", FMLPaths.GAMEDIR.get().resolve("world").toString());
        }
        StandInHost host = StandInHost.boot();
        host.load(Class.forName(args[0]));
        host.startServer();
        ServerPlayer player = host.addPlayer(args.length > 1 ? args[1] : "Dev");
        host.tick(1);
        // Lines run as the player, with operator rights, and their feedback is printed.
        CommandSourceStack source = new CommandSourceStack(message -> System.out.println(message.getString()),
                player.serverLevel(), 4, player.getGameProfile().getName(), player.getName(), host.server(), player);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null && !line.strip().equals("stop"); ) {
            if (!line.isBlank()) {
                host.server().getCommands().performPrefixedCommand(source, line.strip());
                host.tick(1);
            }
        }
        host.stopServer();
    }
}
