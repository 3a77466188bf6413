// Stand-in for Minecraft's ServerStatus, what a server-list ping receives; Maven Central does not serve Minecraft.
package net.minecraft.network.protocol.status;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;

public record ServerStatus(Component description, Optional<Players> players, Optional<Version> version,
                           Optional<Favicon> favicon, boolean enforcesSecureChat) {
    public record Players(int max, int online, List<GameProfile> sample) {
    }

    public record Version(String name, int protocol) {
    }

    public record Favicon(byte[] iconBytes) {
    }
}
