// Stand-in for Minecraft's villager; a right-click is taken by its trading, which is not modelled.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Villager extends Mob {
    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    public void setBaby(boolean baby) {}

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.SUCCESS; }
}
