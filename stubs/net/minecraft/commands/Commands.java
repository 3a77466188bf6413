// Stand-in for Minecraft's Commands; Maven Central does not serve Minecraft.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public final class Commands {
    private Commands() {
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static RequiredArgumentBuilder<CommandSourceStack> m_82129_(String name, StringArgumentType type) {
        // Takes only StringArgumentType; Minecraft's version accepts any ArgumentType.
        return RequiredArgumentBuilder.argument(name, type);
    }
}
