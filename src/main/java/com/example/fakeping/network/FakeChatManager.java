/*
 * Sends chat lines that appear to come from the fake names shown in the tab list, either on a
 * timer or on demand. tick counts calls in a shared static counter and, once the configured
 * interval passes, calls sendRandomNow, which pairs a random eligible name with a random
 * configured message. sendManual sends a caller-supplied message under a given fake name, but only
 * if that name is currently eligible. Both paths use resolveVisibleFakeNames, which drops any fake
 * name matching a real online player. shutdown resets the counter.
 */
package com.example.fakeping.network;

import com.example.fakeping.config.FakePingConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Periodic fake chat broadcaster using the visible fake tab-list names.
 */
public final class FakeChatManager {
    /**
     * Counts ticks since the last automatic message; it is reset while the feature is off, so
     * re-enabling waits a full interval.
     */
    private static long ticks;

    private FakeChatManager() {
    }

    public static void tick(MinecraftServer server) {
        FakePingConfig.Config root = FakePingConfig.get();
        FakePingConfig.FakeChat config = root.fakeChat;
        if (!root.enabled || config == null || !config.enabled || config.intervalSeconds <= 0) {
            ticks = 0;
            return;
        }

        // Converts seconds to ticks at 20 per second: intervalSeconds 30 gives 600, so a message
        // fires on the 600th call.
        long needed = Math.max(1, config.intervalSeconds) * 20L;
        ticks++;
        if (ticks < needed) {
            return;
        }
        ticks = 0;
        sendRandomNow(server);
    }

    /**
     * Returns an empty list when any required switch or name list is missing, so callers only need
     * an isEmpty check.
     */
    private static List<String> resolveVisibleFakeNames(MinecraftServer server, FakePingConfig.Config config) {
        if (server == null || config == null || !config.enabled || config.fakeChat == null
                || !config.fakeChat.enabled || config.tabList == null || !config.tabList.enabled
                || config.tabList.names == null || config.tabList.names.isEmpty()) {
            return List.of();
        }
        List<String> visibleNames = FakeDisconnectedSimulationManager.getVisibleNames(config.tabList.names);
        if (visibleNames.isEmpty()) {
            return List.of();
        }

        // Both sides are lower-cased with Locale.ROOT, so the collision check ignores case and the
        // default locale.
        Set<String> realOnline = new HashSet<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            realOnline.add(player.m_36316_().getName().toLowerCase(Locale.ROOT));
        }

        List<String> eligible = new ArrayList<>(visibleNames.size());
        for (String name : visibleNames) {
            if (!realOnline.contains(name.toLowerCase(Locale.ROOT))) {
                eligible.add(name);
            }
        }
        return eligible;
    }

    public static boolean sendRandomNow(MinecraftServer server) {
        FakePingConfig.Config config = FakePingConfig.get();
        if (server == null || !config.enabled || config.fakeChat == null || !config.fakeChat.enabled) {
            return false;
        }
        List<String> names = resolveVisibleFakeNames(server, config);
        List<String> messages = config.fakeChat.messages;
        if (names.isEmpty() || messages == null || messages.isEmpty()) {
            return false;
        }
        // The name and message are drawn independently, so the same name can repeat across
        // consecutive sends.
        String name = names.get(ThreadLocalRandom.current().nextInt(names.size()));
        String message = messages.get(ThreadLocalRandom.current().nextInt(messages.size()));
        server.m_6846_().m_240416_(Component.m_237113_("<" + name + "> " + message), false);
        return true;
    }

    public static boolean sendManual(MinecraftServer server, String rawName, String message) {
        if (server == null || rawName == null || rawName.isBlank() || message == null || message.isBlank()) {
            return false;
        }
        FakePingConfig.Config config = FakePingConfig.get();
        if (!config.enabled || config.fakeChat == null || !config.fakeChat.enabled) {
            return false;
        }
        // Only the name is trimmed; the message is sent exactly as given.
        return sendValidated(server, rawName.trim(), message, config);
    }

    private static boolean sendValidated(MinecraftServer server, String rawName, String message,
                                          FakePingConfig.Config config) {
        List<String> names = resolveVisibleFakeNames(server, config);
        String matchedName = null;
        for (String name : names) {
            // Matching ignores case, but the configured spelling is what gets sent, so "steve" is
            // shown as "Steve" if configured that way.
            if (name.equalsIgnoreCase(rawName)) {
                matchedName = name;
                break;
            }
        }
        if (matchedName == null) {
            return false;
        }
        server.m_6846_().m_240416_(
                Component.m_237113_("<" + matchedName + "> " + message), false);
        return true;
    }

    public static void shutdown() {
        ticks = 0;
    }
}
