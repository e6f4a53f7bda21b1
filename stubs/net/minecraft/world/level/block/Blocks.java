// Stand-in for Minecraft's blocks: the few the plain stand-in world is made of.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block(true, false);
    public static final Block STONE = new Block(false, false);
    public static final Block WATER = new Block(false, true);
}
