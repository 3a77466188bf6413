// Stand-in for Forge's ServerStoppedEvent; Maven Central does not serve Forge.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public record ServerStoppedEvent(MinecraftServer getServer) {
}
