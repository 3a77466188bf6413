// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket; Maven Central does not serve Minecraft.
package net.minecraft.network.protocol.game;

import com.example.fakeping.mixin.PlayerInfoUpdatePacketAccessor;
import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

// Mixin weaving cannot run on a stand-in, so this class implements the mod's accessor by hand,
// as the mixin listed in fakeping.mixins.json adds it in the real game.
public class ClientboundPlayerInfoUpdatePacket implements Packet, PlayerInfoUpdatePacketAccessor {
    public enum Action { ADD_PLAYER, UPDATE_LISTED, UPDATE_LATENCY, UPDATE_DISPLAY_NAME }

    private final EnumSet<Action> actions;
    private List<Entry> entries;

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this.actions = actions;
        // Entries get latency 0, SURVIVAL and no display name, while Minecraft copies each
        // player's own.
        this.entries = players.stream()
                .map(player -> new Entry(player.m_36316_().getId(), player.m_36316_(), true, 0, GameType.SURVIVAL, null, null))
                .toList();
    }

    public EnumSet<Action> actions() {
        return actions;
    }

    public List<Entry> entries() {
        return entries;
    }

    @Override
    public void fakeping$setEntries(List<Entry> entries) {
        this.entries = entries;
    }

    /** chatSession stands for the game's RemoteChatSession.Data, which the stand-in does not model. */
    public record Entry(UUID profileId, GameProfile profile, boolean listed, int latency, GameType gameMode,
                        Component displayName, Object chatSession) {
    }
}
