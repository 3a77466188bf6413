// Stand-in for Minecraft's ServerGamePacketListenerImpl, a player's connection; Maven Central does not serve Minecraft.
package net.minecraft.server.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    private final String playerName;
    /** What this player's Tab shows, profile id to name, kept from the packets it receives as a client does. */
    private final Map<UUID, String> tab = new HashMap<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, String playerName) {
        this.server = server;
        this.playerName = playerName;
    }

    /** send: prints each change to this player's Tab by name. */
    public void m_9829_(Packet packet) {
        if (packet instanceof ClientboundPlayerInfoUpdatePacket update
                && update.actions().contains(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER)) {
            for (ClientboundPlayerInfoUpdatePacket.Entry entry : update.entries()) {
                // The listed flag and UPDATE_LISTED are ignored here, though a real client's Tab
                // shows only listed entries.
                if (tab.put(entry.profileId(), entry.profile().getName()) == null) {
                    server.log("[" + playerName + "'s Tab] + " + entry.profile().getName());
                }
            }
        } else if (packet instanceof ClientboundPlayerInfoRemovePacket remove) {
            for (UUID id : remove.profileIds()) {
                String name = tab.remove(id);
                if (name != null) {
                    server.log("[" + playerName + "'s Tab] - " + name);
                }
            }
        }
    }
}
