package com.example.fakeping;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.server.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Boots the mod on the stand-in server, as its console does, with a fresh config folder for each
 * test, and collects what the console prints.
 */
abstract class ServerTest {
    static final Path GAME_DIR = Path.of("target", "test-server");
    static final Path CONFIG = GAME_DIR.resolve("config").resolve("fakeping.json");

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Main main;

    /** Deletes the config folder, so the start writes the template again. */
    @BeforeEach
    void startFresh() throws IOException {
        if (Files.exists(GAME_DIR)) {
            try (Stream<Path> paths = Files.walk(GAME_DIR)) {
                // Reverse order deletes every file before the folder that holds it.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        boot();
    }

    void boot() {
        // Autoflush, so everything printed reaches the buffer before take reads it.
        main = new Main(GAME_DIR, new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() {
        // Stops the server even after a failed test, so the next boot starts clean.
        main.console("stop");
    }

    /** Replaces text in the config file, as an editor would, one second later than its last change. */
    static void edit(String from, String to) throws IOException {
        String text = Files.readString(CONFIG);
        if (!text.contains(from)) {
            // Fails when the template no longer holds the text, rather than writing an unchanged
            // file.
            throw new IllegalArgumentException(from);
        }
        write(text.replace(from, to));
    }

    static void write(String text) throws IOException {
        // Read before writing, since the write itself changes the timestamp.
        long modified = Files.getLastModifiedTime(CONFIG).toMillis();
        Files.writeString(CONFIG, text);
        // One second past the previous stamp, so the change is seen even when the write lands
        // within the file system's time resolution.
        Files.setLastModifiedTime(CONFIG, FileTime.fromMillis(modified + 1000L));
    }

    /** Runs console lines and returns what they printed. */
    String console(String... lines) {
        for (String line : lines) {
            main.console(line);
        }
        // take empties the buffer, so each call returns only its own output.
        return take();
    }

    /** Runs a command for a player of the given permission level. */
    String runAs(int permissionLevel, String command) {
        // No player is joined; only the permission level differs.
        main.run(command, permissionLevel);
        return take();
    }

    /** Ticks the server and returns what was printed meanwhile. */
    String ticks(int count) {
        for (int i = 0; i < count; i++) {
            main.tick();
        }
        return take();
    }

    String take() {
        String text = printed.toString(StandardCharsets.UTF_8);
        printed.reset();
        return text;
    }
}
