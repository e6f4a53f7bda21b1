// Stand-in for Minecraft's firework rocket; it does not fly here.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Entity {
    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level);
        moveTo(level, x, y, z);
    }
}
