// Stand-in for Minecraft's Component; Maven Central does not serve Minecraft.
package net.minecraft.network.chat;

import java.util.Arrays;

public interface Component {
    /** The text as the console shows it: a translatable one as its key and arguments. */
    String getString();

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /** translatable */
    static MutableComponent m_237110_(String key, Object... args) {
        // Minecraft translates the key here, but this stub keeps it untranslated.
        return new MutableComponent(key + Arrays.toString(args));
    }
}
