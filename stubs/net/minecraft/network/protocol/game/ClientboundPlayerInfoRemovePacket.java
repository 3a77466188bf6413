// Stand-in for Minecraft's ClientboundPlayerInfoRemovePacket; Maven Central does not serve Minecraft.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) implements Packet {
}
