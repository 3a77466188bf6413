// Stand-in for Minecraft's ServerPlayer; Maven Central does not serve Minecraft.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** connection */
    public final ServerGamePacketListenerImpl f_8906_;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(profile);
        // The game assigns the connection at login, not construction.
        this.f_8906_ = new ServerGamePacketListenerImpl(server, profile.getName());
    }
}
