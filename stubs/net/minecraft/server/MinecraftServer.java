// Stand-in for Minecraft's dedicated server: three flat levels, players, advancements, commands and ticks.
package net.minecraft.server;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class MinecraftServer {
    private final PrintStream out;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands;
    private Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;

    public MinecraftServer(PrintStream out) {
        this.out = out;
        BlockState stone = Blocks.STONE.defaultBlockState();
        addLevel(Level.OVERWORLD, -64, 384).fillLayers(-64, 63, stone);
        ServerLevel nether = addLevel(Level.NETHER, 0, 256);
        nether.fillLayers(0, 31, stone);
        nether.fillLayers(120, 127, stone);
        addLevel(Level.END, 0, 256).fillLayers(0, 63, stone);
        commands = new Commands(Commands.CommandSelection.DEDICATED, new CommandBuildContext() {});
    }

    private ServerLevel addLevel(ResourceKey<Level> key, int minY, int height) {
        ServerLevel level = new ServerLevel(this, key, minY, height);
        levels.put(key, level);
        return level;
    }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public Commands getCommands() { return commands; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public int getTickCount() { return tickCount; }
    public Difficulty getDifficulty() { return difficulty; }

    /**
     * The forced flag is ignored; Minecraft leaves a locked difficulty unchanged unless the change
     * is forced.
     */
    public void setDifficulty(Difficulty difficulty, boolean forced) { this.difficulty = difficulty; }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4); }

    public void sendSystemMessage(Component message) { out.println(message.getString()); }

    /**
     * Only players are ticked here; Minecraft ticks every level and its entities, and fires the
     * start-of-tick event before them.
     */
    public void tickServer() {
        tickCount++;
        for (ServerPlayer player : playerList.getPlayers()) player.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
