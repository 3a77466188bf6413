// Stand-in for Minecraft's MutableComponent; Maven Central does not serve Minecraft.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final String text;

    MutableComponent(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }

    /** withStyle: the stand-in's console shows no colours, so the style is not kept. */
    public MutableComponent m_130940_(ChatFormatting format) {
        return this;
    }
}
