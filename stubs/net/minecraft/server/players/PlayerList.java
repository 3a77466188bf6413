// Stand-in for Minecraft's PlayerList; Maven Central does not serve Minecraft.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** broadcastSystemMessage: every player's chat and the console show it. */
    public void m_240416_(Component message, boolean overlay) {
        // This only logs, while Minecraft also sends the message to each player.
        server.log("[Chat] " + message.getString());
    }
}
