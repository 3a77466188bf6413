// Stand-in for Forge's ServerStartingEvent; Maven Central does not serve Forge.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public record ServerStartingEvent(MinecraftServer getServer) {
}
