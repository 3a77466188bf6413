// Stand-in for Minecraft's Packet; Maven Central does not serve Minecraft.
package net.minecraft.network.protocol;

public interface Packet {
}
