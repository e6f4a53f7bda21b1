// Stand-in for Minecraft's chat component; styles are accepted and not drawn.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final StringBuilder text;

    MutableComponent(String text) { this.text = new StringBuilder(text); }

    public MutableComponent append(Component sibling) {
        text.append(sibling.getString());
        return this;
    }

    /**
     * Formatting is ignored here; Minecraft applies it to the style.
     */
    public MutableComponent withStyle(ChatFormatting format) { return this; }

    public MutableComponent withStyle(UnaryOperator<Style> style) { return this; }

    @Override
    public String getString() { return text.toString(); }
}
