/*
 * Saves and loads the simulation timers as pretty-printed JSON in fakeping-state.json under the
 * Forge config directory. save turns absolute tick deadlines into remaining ticks and stamps the
 * wall-clock time, so the manager's restore can subtract the downtime after load. clear deletes
 * the file when the simulation is switched off, and I/O failures are only logged, with load then
 * returning null.
 */
package com.example.fakeping.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stores fake-profile offline/online timers so hours-long downtime survives server or game restarts.
 *
 * Only fake Tab profiles use this file. Real players never appear here.
 */
public final class FakeSimulationStateStore {
    private static final Logger LOGGER = LogManager.getLogger("FakePing");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path STATE_PATH = FMLPaths.CONFIGDIR.get().resolve("fakeping-state.json");

    private FakeSimulationStateStore() {}

    /**
     * Returns null when the file is absent or cannot be read or parsed, so the caller treats both
     * cases as a fresh start.
     */
    public static State load() {
        if (!Files.exists(STATE_PATH)) return null;
        try {
            return GSON.fromJson(Files.readString(STATE_PATH, StandardCharsets.UTF_8), State.class);
        } catch (IOException | JsonSyntaxException e) {
            LOGGER.warn("Could not load fakeping-state.json; starting simulation state fresh", e);
            return null;
        }
    }

    /**
     * Writes one profile per name: offline names with only offline ticks left, remaining online
     * names with only online ticks left; remaining times are clamped at 0.
     */
    public static void save(Map<String, Long> offlineUntil, Map<String, Long> onlineDeadline, long nowTick) {
        try {
            Files.createDirectories(STATE_PATH.getParent());
            List<Profile> profiles = new ArrayList<>(offlineUntil.size() + onlineDeadline.size());
            for (Map.Entry<String, Long> entry : offlineUntil.entrySet()) {
                long remaining = Math.max(0L, entry.getValue() - nowTick);
                profiles.add(new Profile(entry.getKey(), remaining, 0L));
            }
            for (Map.Entry<String, Long> entry : onlineDeadline.entrySet()) {
                if (offlineUntil.containsKey(entry.getKey())) continue;
                long remaining = Math.max(0L, entry.getValue() - nowTick);
                profiles.add(new Profile(entry.getKey(), 0L, remaining));
            }

            State state = new State(1, System.currentTimeMillis(), profiles);
            // TRUNCATE_EXISTING empties a longer previous file, so none of the old JSON remains
            // after the new content.
            Files.writeString(STATE_PATH, GSON.toJson(state), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
        } catch (IOException e) {
            LOGGER.warn("Could not save fakeping-state.json", e);
        }
    }

    public static void clear() {
        try {
            Files.deleteIfExists(STATE_PATH);
        } catch (IOException e) {
            LOGGER.warn("Could not clear fakeping-state.json", e);
        }
    }

    /**
     * version is written as 1; savedAtEpochMillis is the wall-clock save time from which downtime
     * is computed.
     */
    public record State(int version, long savedAtEpochMillis, List<Profile> profiles) {}
    /**
     * In profiles written by save, at most one of the two remaining counts is nonzero.
     */
    public record Profile(String name, long offlineRemainingTicks, long onlineRemainingTicks) {}
}
