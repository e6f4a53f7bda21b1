// Stand-in for Minecraft's entity: a position in a level, a name and removal.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED }

    private final UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private RemovalReason removalReason;
    private Component customName;

    protected Entity(Level level) { this.level = level; }

    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public BlockPos blockPosition() { return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z)); }

    public double distanceToSqr(double px, double py, double pz) {
        return (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz);
    }

    protected void moveTo(Level to, double px, double py, double pz) {
        level = to;
        x = px;
        y = py;
        z = pz;
    }

    /**
     * The two rotation arguments are ignored here, while the game also sets the entity's facing.
     */
    public void snapTo(double px, double py, double pz, float yRot, float xRot) { moveTo(level, px, py, pz); }

    public void remove(RemovalReason reason) {
        removalReason = reason;
        level.entities.remove(this);
    }

    public boolean isAlive() { return removalReason == null; }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public void setCustomName(Component name) { customName = name; }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    /**
     * Both of these setters are empty here, so neither flag is stored as it is in the game.
     */
    public void setCustomNameVisible(boolean visible) {}
    public void setPermanentlyInvulnerable(boolean invulnerable) {}
}
