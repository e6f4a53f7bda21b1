// Stand-in for Minecraft's sound events.
package net.minecraft.sounds;

/**
 * These carry no sound id, unlike Minecraft's.
 */
public final class SoundEvents {
    public static final SoundEvent VILLAGER_WORK_CARTOGRAPHER = new SoundEvent();
    public static final SoundEvent VILLAGER_YES = new SoundEvent();
    public static final SoundEvent PLAYER_LEVELUP = new SoundEvent();
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = new SoundEvent();
}
