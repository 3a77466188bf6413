// Stand-in for Minecraft's ChatFormatting; Maven Central does not serve Minecraft.
package net.minecraft;

public enum ChatFormatting {
    YELLOW
}
