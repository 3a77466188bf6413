// Stand-in for Minecraft's GameType; Maven Central does not serve Minecraft.
package net.minecraft.world.level;

/**
 * Only SURVIVAL exists here, while Minecraft also has CREATIVE, ADVENTURE and SPECTATOR.
 */
public enum GameType {
    SURVIVAL
}
