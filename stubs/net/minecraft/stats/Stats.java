// Stand-in for Minecraft's statistics.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {
    public static final StatType<Identifier> CUSTOM = new StatType<>();
    public static final Identifier PLAY_TIME = Identifier.withDefaultNamespace("play_time");
}
