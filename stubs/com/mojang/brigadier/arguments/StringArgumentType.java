// Stand-in for Brigadier's StringArgumentType; Maven Central does not serve Brigadier.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /** Where the value that starts at start ends: a word stops at a space, a greedy string takes the rest. -1 if empty. */
    public int read(String input, int start) {
        // Any non-space text is a word here, unlike Brigadier.
        int end = input.indexOf(' ', start);
        end = greedy || end < 0 ? input.length() : end;
        return end > start ? end : -1;
    }
}
