/*
 * Keeps a set of fake names in the player tab list and pushes changes to connected players as
 * player-info packets. applyVisibleNames cleans the configured names, compares them with the
 * current static set and broadcasts removals, then additions, before replacing the set. sendTo
 * replays the whole current set to a single viewer. A name always maps to the same UUID through
 * uuidFor, which is how removal packets find entries added earlier.
 */
package com.example.fakeping.network;

import com.example.fakeping.mixin.PlayerInfoUpdatePacketAccessor;
import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public final class FakeTabManager {
    /**
     * Never changed in place; each update swaps in a new immutable copy, so sendTo sees either the
     * old set or the new one.
     */
    private static Set<String> activeNames = Set.of();

    private FakeTabManager() {
    }

    public static void shutdown() {
        // Only resets the set; players keep the entries already sent to them.
        activeNames = Set.of();
    }

    public static void applyVisibleNames(MinecraftServer server, List<String> configuredNames) {
        // Names are trimmed, blank or null ones are dropped and duplicates merge, so [" Bob",
        // "Bob", ""] becomes {"Bob"}.
        Set<String> next = new HashSet<>();
        for (String name : configuredNames) {
            if (name == null || name.isBlank()) {
                continue;
            }
            next.add(name.trim());
        }

        // With no server the names are only recorded; later sendTo calls deliver them.
        if (server == null) {
            activeNames = Set.copyOf(next);
            return;
        }

        // Only differences are sent: active {A,B} and next {B,C} give removed {A} and added {C},
        // and B is left alone.
        Set<String> removed = new HashSet<>(activeNames);
        removed.removeAll(next);

        Set<String> added = new HashSet<>(next);
        added.removeAll(activeNames);

        // Removals go out before additions, and the set is replaced only after both broadcasts.
        if (!removed.isEmpty()) {
            broadcastRemove(server, removed);
        }
        if (!added.isEmpty()) {
            broadcastAdd(server, added);
        }

        activeNames = Set.copyOf(next);
    }

    public static void sendTo(ServerPlayer viewer) {
        // An empty set would produce a packet with no entries, so nothing is sent.
        if (activeNames.isEmpty()) {
            return;
        }
        viewer.f_8906_.m_9829_(createAddPacket(activeNames));
    }

    private static void broadcastAdd(MinecraftServer server, Collection<String> names) {
        if (names.isEmpty()) {
            return;
        }
        ClientboundPlayerInfoUpdatePacket packet = createAddPacket(names);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.f_8906_.m_9829_(packet);
        }
    }

    private static void broadcastRemove(MinecraftServer server, Collection<String> names) {
        // The ids must come from uuidFor, the same as in createAddPacket, or the remove packet
        // would match no entry.
        List<UUID> ids = new ArrayList<>(names.size());
        for (String name : names) {
            ids.add(uuidFor(name));
        }
        ClientboundPlayerInfoRemovePacket packet = new ClientboundPlayerInfoRemovePacket(ids);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.f_8906_.m_9829_(packet);
        }
    }

    private static ClientboundPlayerInfoUpdatePacket createAddPacket(Collection<String> names) {
        var actions = EnumSet.of(
                ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LATENCY,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME
        );
        ClientboundPlayerInfoUpdatePacket packet = new ClientboundPlayerInfoUpdatePacket(
                actions,
                Collections.emptyList()
        );
        List<ClientboundPlayerInfoUpdatePacket.Entry> entries = new ArrayList<>(names.size());
        for (String name : names) {
            UUID id = uuidFor(name);
            GameProfile profile = new GameProfile(id, name);
            // Each entry is listed, has latency 0 and survival mode, shows the name, and passes
            // null as its last argument.
            entries.add(new ClientboundPlayerInfoUpdatePacket.Entry(
                    id,
                    profile,
                    true,
                    0,
                    GameType.SURVIVAL,
                    Component.m_237113_(name),
                    null
            ));
        }
        // The packet is built empty; the fake entries are injected through the mixin accessor.
        ((PlayerInfoUpdatePacketAccessor) (Object) packet).fakeping$setEntries(entries);
        return packet;
    }

    /**
     * Builds a name-based (version 3) UUID from the prefixed name, so the same name always maps to
     * the same id. Removal packets depend on this to target entries added earlier, and names
     * differing only in case, which are kept apart, get ids of their own.
     */
    private static UUID uuidFor(String name) {
        return UUID.nameUUIDFromBytes(("FakePing:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
