// Stand-in for Minecraft's chat colours.
package net.minecraft;

public enum ChatFormatting { RED, GREEN, WHITE, GRAY, DARK_GRAY, GOLD, YELLOW, AQUA, LIGHT_PURPLE }
