// Stand-in for Minecraft's entity type.
package net.minecraft.world.entity;

public final class EntityType<T extends Entity> {}
