// Stand-in for Minecraft's server level: a plain flat world of block layers, blocks set on top, and entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final int minY;
    private final BlockState[] layers;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final RandomSource random = RandomSource.create();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int height) {
        super(dimension);
        this.server = server;
        this.minY = minY;
        layers = new BlockState[height];
        Arrays.fill(layers, Blocks.AIR.defaultBlockState());
    }

    public void fillLayers(int fromY, int toY, BlockState state) {
        Arrays.fill(layers, fromY - minY, toY - minY + 1, state);
    }

    public MinecraftServer getServer() { return server; }
    public RandomSource getRandom() { return random; }
    public Difficulty getDifficulty() { return server.getDifficulty(); }
    public RegistryAccess registryAccess() { return server.registryAccess(); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public int getMinY() { return minY; }
    public int getMaxY() { return minY + layers.length - 1; }

    public BlockState getBlockState(BlockPos pos) {
        BlockState set = blocks.get(pos);
        if (set != null) return set;
        int i = pos.getY() - minY;
        return i >= 0 && i < layers.length ? layers[i] : Blocks.AIR.defaultBlockState();
    }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        return true;
    }

    /**
     * Any non-air block counts whatever the type; some Minecraft heightmaps skip leaves.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxY(); y >= minY; y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) return y + 1;
        }
        return minY;
    }

    /**
     * Nothing is loaded here; Minecraft loads or generates the chunk.
     */
    public void getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {}

    public boolean isLoaded(BlockPos pos) { return true; }

    /**
     * Always null here; Minecraft searches the world for the nearest such structure.
     */
    public BlockPos findNearestMapStructure(TagKey<?> structure, BlockPos origin, int radius, boolean skipKnown) {
        return null;
    }

    /**
     * Sounds and particles are dropped here; Minecraft sends them to nearby players.
     */
    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {}

    public void sendParticles(SimpleParticleType type, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {}

    public boolean addFreshEntity(Entity entity) { return entities.add(entity); }

    public Entity getEntity(UUID uuid) {
        return entities.stream().filter(e -> e.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            // Only the entity's position is tested here; Minecraft tests whether its bounding box
            // intersects the box.
            if (type.isInstance(e) && box.contains(e.getX(), e.getY(), e.getZ()) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }
}
