// Stand-in for Minecraft's dedicated server, doing Forge's part in loading the mod and no more;
// Maven Central serves neither Minecraft nor Forge.
package net.minecraft.server;

import com.example.fakeping.FakePing;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Console lines: join NAME, leave NAME, suggest TEXT, ping (what a client's server list shows), stop; any other line is a command run
 * with permission level 4.
 */
public final class Main {
    private static boolean modLoaded;

    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Starts a server whose config folder is gameDir/config, and prints its console on out. */
    public Main(Path gameDir, PrintStream out) {
        FMLPaths.setGameDir(gameDir);
        // As Forge does, each @Mod class is constructed once per process, before any server starts.
        if (!modLoaded) {
            new FakePing();
            modLoaded = true;
        }
        server = new MinecraftServer(out);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    public void tick() {
        server.tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
    }

    /** Runs one console line; returns false once the server has stopped. */
    public boolean console(String line) {
        int space = line.indexOf(' ');
        String word = space < 0 ? line.strip() : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1);
        switch (word) {
            case "join" -> {
                String name = rest.strip();
                ServerPlayer player = new ServerPlayer(server, new GameProfile(
                        UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
                server.m_6846_().m_11314_().add(player);
                announce("multiplayer.player.joined", name);
                // Minecraft also sends every player a player-info update for the newcomer here,
                // but this stub does not.
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            }
            case "leave" -> {
                String name = rest.strip();
                // Unlike Forge, no PlayerLoggedOutEvent is posted, and no player-info removal is
                // sent.
                if (server.m_6846_().m_11314_().removeIf(player -> player.m_36316_().getName().equals(name))) {
                    announce("multiplayer.player.left", name);
                }
            }
            case "suggest" -> {
                try {
                    server.log("[Suggestions] " + String.join(", ", dispatcher
                            .getCompletionSuggestions(rest, new CommandSourceStack(server, 4)).join().getList()));
                } catch (CommandSyntaxException e) {
                    server.log(e.getMessage());
                }
            }
            case "ping" -> {
                ServerStatus.Players players = server.m_129928_().players().orElseThrow();
                server.log("[Server list] " + players.online() + "/" + players.max());
            }
            case "stop" -> {
                // Forge posts ServerStoppingEvent first, but this stub posts only
                // ServerStoppedEvent.
                MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
                return false;
            }
            default -> run(line, 4);
        }
        return true;
    }

    private void announce(String key, String name) {
        server.m_6846_().m_240416_(Component.m_237110_(key, name).m_130940_(ChatFormatting.YELLOW), false);
    }

    /** Runs a command for a source of the given permission level, printing a syntax error. */
    public int run(String command, int permissionLevel) {
        try {
            return dispatcher.execute(command, new CommandSourceStack(server, permissionLevel));
        } catch (CommandSyntaxException e) {
            server.log(e.getMessage());
            return 0;
        }
    }

    /** Usage: --gameDir DIR (default: the current folder). Ticks 20 times a second; each console line runs before the next tick. */
    public static void main(String[] args) throws InterruptedException {
        Path gameDir = Path.of("");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = Path.of(args[i + 1]);
            }
        }
        Configurator.setRootLevel(Level.INFO);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // The console is gone; stop as at its end.
            }
            lines.add("stop");
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();

        Main main = new Main(gameDir, System.out);
        while (true) {
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (!main.console(line)) {
                    return;
                }
            }
            main.tick();
            // This sleeps a full 50 ms after each tick's work, so unlike Minecraft it never
            // catches up on late ticks.
            Thread.sleep(50L);
        }
    }
}
