// Stand-in for Minecraft's MinecraftServer; Maven Central does not serve Minecraft.
package net.minecraft.server;

import com.example.fakeping.network.FakeServerStatus;

import java.io.PrintStream;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PrintStream out;
    private final PlayerList playerList = new PlayerList(this);
    int tickCount;

    public MinecraftServer(PrintStream out) {
        this.out = out;
    }

    /** Prints one line on the server console. */
    public void log(String line) {
        out.println(line);
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** getMaxPlayers */
    public int m_7418_() {
        return 20;
    }

    /**
     * getStatus: what a server-list ping receives, built from the real players. Mixin weaving
     * cannot run on a stand-in, so the mod's method is applied here by hand, as its
     * MinecraftServerMixin does at this method's return.
     */
    public ServerStatus m_129928_() {
        ServerStatus status = new ServerStatus(Component.m_237113_("A Minecraft Server"),
                Optional.of(new ServerStatus.Players(m_7418_(), playerList.m_11314_().size(), List.of())),
                Optional.of(new ServerStatus.Version("1.20.1", 763)), Optional.empty(), false);
        return FakeServerStatus.apply(this, status);
    }
}
