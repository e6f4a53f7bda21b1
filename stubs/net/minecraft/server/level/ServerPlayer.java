// Stand-in for Minecraft's server player; chat lines are printed on the server's output.
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.util.Prediction;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    public int experienceLevel;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, int permissionLevel) {
        super(level);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public ServerStatsCounter getStats() { return stats; }
    public PlayerAdvancements getAdvancements() { return advancements; }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, this, permissionLevel); }

    public void teleportTo(ServerLevel to, double x, double y, double z) { moveTo(to, x, y, z); }

    /**
     * Only one tick of play time is counted here, while the game's player tick also runs the
     * player's other per-tick updates.
     */
    public void tick() { stats.increment(this, Stats.CUSTOM.get(Stats.PLAY_TIME), 1); }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /**
     * This prints on the server's output instead of sending the message to the player's client.
     */
    public void sendSystemMessage(Component message, boolean actionBar) {
        server.sendSystemMessage(actionBar ? Component.literal("[action bar] ").append(message) : message);
    }

    /**
     * A negative total stays negative here, whereas the game resets it to zero.
     */
    public void giveExperienceLevels(int levels) { experienceLevel += levels; }

    public void drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
        level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), stack.copy()));
        sendSystemMessage(Component.literal("(dropped at your feet: " + stack + ")"));
        stack.setCount(0);
    }

    // Opens the menu and, standing in for the client's screen, prints its title and filled slots.
    public OptionalInt openMenu(SimpleMenuProvider provider) {
        if (containerMenu != null) closeContainer();
        containerMenu = provider.createMenu(++containerCounter, getInventory(), this);
        sendSystemMessage(Component.literal("[menu] ").append(provider.getDisplayName()));
        SimpleContainer box = containerMenu.getContainer();
        for (int i = 0; i < box.getContainerSize(); i++) {
            if (!box.getItem(i).isEmpty()) sendSystemMessage(Component.literal("  slot " + i + ": " + box.getItem(i)));
        }
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        if (containerMenu == null) return;
        var menu = containerMenu;
        containerMenu = null;
        menu.removed(this);
    }
}
