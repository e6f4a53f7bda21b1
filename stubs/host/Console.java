// Stand-in for the game's dedicated server console: loads the mod from fabric.mod.json and plays the host's part.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class Console {
    private static boolean modsLoaded;

    public final MinecraftServer server;
    public final ServerPlayer steve;
    private final PrintStream out;

    // Loads the mods (once a JVM, as the game does), starts a server and joins the op player Steve at 0 64 0.
    public Console(PrintStream out) throws Exception {
        this.out = out;
        if (!modsLoaded) {
            loadMods();
            modsLoaded = true;
        }
        server = new MinecraftServer(out);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        // Steve's permission level 4 is passed in directly, where the game takes it from the
        // operator list.
        steve = new ServerPlayer(server, server.overworld(), 4);
        steve.teleportTo(server.overworld(), 0, 64, 0);
        server.getPlayerList().getPlayers().add(steve);
        out.println("Steve joined at 0 64 0 in the overworld.");
    }

    private static void loadMods() throws Exception {
        // Only plain class names listed under main run here; Fabric also accepts object entries
        // and Class::member references, and on a dedicated server runs the server entrypoints too.
        try (Reader json = new InputStreamReader(Console.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement main : JsonParser.parseReader(json).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(main.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
    }

    public void run(String line) {
        if (line.isBlank()) return;
        String[] w = line.trim().split("\\s+");
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(steve.createCommandSourceStack(), line.trim());
            return;
        }
        switch (w[0]) {
            case "tick" -> {
                for (int i = Integer.parseInt(w[1]); i > 0; i--) server.tickServer();
            }
            case "tp" -> steve.teleportTo(steve.level(), Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "dim" -> steve.teleportTo(server.getLevel(switch (w[1]) {
                case "nether" -> Level.NETHER;
                case "end" -> Level.END;
                default -> Level.OVERWORLD;
            }), steve.getX(), steve.getY(), steve.getZ());
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(w[1]));
                if (item == null) out.println("Unknown item: " + w[1]);
                else steve.getInventory().add(new ItemStack(item));
            }
            case "use" -> use();
            // Every click is a left-button pickup here; the game takes the button and click type
            // from the client.
            case "click" -> {
                if (steve.containerMenu == null) out.println("No menu is open.");
                else steve.containerMenu.clicked(Integer.parseInt(w[1]), 0, ClickType.PICKUP, steve);
            }
            case "close" -> steve.closeContainer();
            case "inv" -> inv();
            default -> out.println("Commands: /..., tick N, tp X Y Z, dim overworld|nether|end, give ID, use, click N, close, inv, stop");
        }
    }

    // Right-click in the game's order: Fabric's listeners, then the entity's own interaction, then the held item's.
    private void use() {
        // The nearest living entity positioned within five blocks is chosen here, where the game
        // uses the entity under the crosshair.
        LivingEntity target = steve.level().getEntitiesOfClass(LivingEntity.class, new AABB(steve.blockPosition()).inflate(5), e -> true)
                .stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(steve.getX(), steve.getY(), steve.getZ())))
                .orElse(null);
        if (target == null) {
            out.println("Nothing to use within 5 blocks.");
            return;
        }
        InteractionHand hand = InteractionHand.MAIN_HAND;
        if (UseEntityCallback.EVENT.invoker().interact(steve, steve.level(), hand, target, null) == InteractionResult.PASS
                && target.interact(steve, hand) == InteractionResult.PASS) {
            ItemStack held = steve.getItemInHand(hand);
            held.getItem().interactLivingEntity(held, steve, target, hand);
        }
    }

    private void inv() {
        Inventory inventory = steve.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) continue;
            StringBuilder line = new StringBuilder("slot " + i + ": " + stack);
            Component name = stack.get(DataComponents.CUSTOM_NAME);
            if (name != null) line.append(" \"").append(name.getString()).append('"');
            stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT,
                    text -> line.append(" | ").append(text.getString()), TooltipFlag.NORMAL);
            out.println(line);
        }
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Console console = new Console(out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                console.run(line);
            } catch (RuntimeException e) {
                out.println("Error: " + e);
            }
        }
        out.println("Stopping the server.");
    }
}
