// Stand-in for Minecraft's chunk status; the stand-in world has every chunk loaded.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();
}
