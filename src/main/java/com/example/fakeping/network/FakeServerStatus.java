package com.example.fakeping.network;

import com.example.fakeping.config.FakePingConfig;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.server.MinecraftServer;

/**
 * The player count that a client's server list shows, applied by MinecraftServerMixin. Mixin
 * classes cannot be called from other code, hence this class.
 */
public final class FakeServerStatus {
    private FakeServerStatus() {
    }

    /**
     * Shows base + the real players online, out of the real max players + base; the real
     * connection limit is never changed. With the mod off the status is returned untouched.
     */
    public static ServerStatus apply(MinecraftServer server, ServerStatus status) {
        // Read on every ping, so a reloaded config applies to the next ping with no restart.
        FakePingConfig.Config config = FakePingConfig.get();
        if (!config.enabled) {
            return status;
        }
        FakePingConfig.Ping ping = config.ping;
        // One draw serves both figures of a ping; RANDOM draws again on every ping.
        int base = switch (ping.mode) {
            case FakePingConfig.PING_MODE_FIXED -> ping.fixedAmount;
            // The bound of nextInt is exclusive, hence +1: min 8 and max 25 give 8 to 25.
            // randomMin above randomMax throws.
            case FakePingConfig.PING_MODE_RANDOM -> ThreadLocalRandom.current().nextInt(ping.randomMin, ping.randomMax + 1);
            // SYNC_TAB and any other mode: the fake names still shown, e.g. 4 names with 1 offline
            // give 3; 0 with the tab list off.
            default -> config.tabList.enabled
                    ? config.tabList.names.size() - FakeDisconnectedSimulationManager.getDisconnectedCount()
                    : 0;
        };
        // The real sample carries over; a status without players gives an empty one.
        List<GameProfile> sample = status.players().map(ServerStatus.Players::sample).orElse(List.of());
        // Max comes first, then online: max 20, 1 real player and base 4 show 5/24.
        ServerStatus.Players players = new ServerStatus.Players(server.m_7418_() + base,
                server.m_6846_().m_11314_().size() + base, sample);
        // Every other field of the status carries over unchanged.
        return new ServerStatus(status.description(), Optional.of(players), status.version(), status.favicon(),
                status.enforcesSecureChat());
    }
}
