// Stand-in for Minecraft's sound event; nothing is played here.
package net.minecraft.sounds;

public final class SoundEvent {}
