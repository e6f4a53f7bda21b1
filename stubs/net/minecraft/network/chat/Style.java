// Stand-in for Minecraft's text style; nothing is drawn here.
package net.minecraft.network.chat;

public final class Style {
    public Style withItalic(Boolean italic) { return this; }
}
