// Stand-in for Minecraft's entity types.
package net.minecraft.world.entity;

import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.villager.Villager;

public final class EntityTypes {
    public static final EntityType<Villager> VILLAGER = new EntityType<>();
    public static final EntityType<Piglin> PIGLIN = new EntityType<>();
    public static final EntityType<Enderman> ENDERMAN = new EntityType<>();
}
