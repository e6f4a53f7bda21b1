/*
 * Runs the mod end to end through a console harness: each test instance gets its own console with
 * a server and player, feeds it lines such as "/delivery", "tp", "tick", "use" and "click", and
 * checks the captured text together with the world, inventory and saved data. Helpers find
 * recipients across every level, place an unclaimed recipient, count items by registry id and
 * perform a full hand-in. Tests that change DeliveryConfig fields rely on the reload after each
 * test to put the settings back.
 */
package com.brirenex.deliveryservice;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import host.Console;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Each test starts a stand-in server through the console, which loads the mod as the game does, and plays as Steve. */
class DeliveryServiceTest {

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Autoflush makes each printed line reach the buffer before run reads it.
     */
    private final Console game = new Console(new PrintStream(output, true, StandardCharsets.UTF_8));
    private final MinecraftServer server = game.server;
    private final ServerPlayer steve = game.steve;

    DeliveryServiceTest() throws Exception {}

    @AfterEach
    void restoreSettings() {
        // Settings are static and outlive a test, so they are reloaded after each one, from the
        // settings file or from the defaults when there is none.
        DeliveryConfig.load();
    }

    private String run(String... lines) {
        // Cleared first so the returned text covers only these lines.
        output.reset();
        for (String line : lines) game.run(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    private List<Mob> recipients() {
        List<Mob> all = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            // The box spans the world border horizontally and the Overworld build height, and
            // isRecipient keeps only delivery recipients.
            all.addAll(level.getEntitiesOfClass(Mob.class, new AABB(-3.0E7, -64, -3.0E7, 3.0E7, 320, 3.0E7),
                    DeliveryService::isRecipient));
        }
        return all;
    }

    /** A recipient that no job refers to. */
    private Villager stray() {
        Villager villager = new Villager(EntityTypes.VILLAGER, server.overworld());
        villager.snapTo(5.5, 64, 5.5, 0, 0);
        villager.setNoAi(true);
        // The recipient name makes isRecipient accept it, while no saved job points at it.
        villager.setCustomName(Component.literal(DeliveryService.RECIPIENT_NAME));
        server.overworld().addFreshEntity(villager);
        return villager;
    }

    private int count(String id) {
        // Sums stacks over the main inventory and hotbar, leaving armour and offhand out.
        return steve.getInventory().getNonEquipmentItems().stream()
                .filter(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString().equals(id))
                .mapToInt(ItemStack::getCount).sum();
    }

    /** Starts an Overworld job, walks up to the recipient and right-clicks it with the parcel. */
    private String deliver() {
        run("/delivery");
        Mob recipient = recipients().get(0);
        // Standing one block off along x puts the recipient within reach of use.
        return run("tp " + (recipient.getX() + 1) + " " + recipient.getY() + " " + recipient.getZ(), "use");
    }

    private List<ItemStack> roll(Tier tier, boolean end, boolean jackpot) {
        return RewardSets.rollOptions(server.overworld(), tier, end, jackpot);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    void deliveryStartsAJobWithARecipientInTheTiersBand() {
        String said = run("/delivery");
        Mob recipient = recipients().get(0);
        BlockPos at = recipient.blockPosition();
        assertInstanceOf(Villager.class, recipient);
        assertFalse(server.overworld().getBlockState(at.below()).isAir());
        double distance = Math.hypot(at.getX(), at.getZ());
        // The default Stone band is 300 to 600; the 2-block margin allows for measuring from the
        // block position.
        assertTrue(distance > 298 && distance < 602, "distance " + distance);
        assertTrue(said.contains("Delivery job started! Carry the package to ["
                + at.getX() + ", " + at.getY() + ", " + at.getZ() + "]"), said);
        // Slot 0 holds the parcel, whose custom data names the target block and tier; slot 1 holds
        // the navigation compass.
        CompoundTag stamp = steve.getInventory().getItem(0).get(DataComponents.CUSTOM_DATA).copyTag();
        assertEquals(List.of(at.getX(), at.getY(), at.getZ(), "STONE"), List.of(stamp.getIntOr("tx", 0),
                stamp.getIntOr("ty", 0), stamp.getIntOr("tz", 0), stamp.getStringOr("tier", "")));
        assertTrue(DeliveryService.isNavCompass(steve.getInventory().getItem(1)));
    }

    @Test
    void netherAndEndJobsSpawnTheirOwnRecipients() {
        // A Nether job must be started from the Nether, hence the dim step first.
        run("dim nether", "/delivery nether");
        assertInstanceOf(Piglin.class, recipients().get(0));
        // The cancel clears the Nether job before the End one can start.
        String said = run("/delivery cancel", "dim end", "/delivery end");
        assertInstanceOf(Enderman.class, recipients().get(0));
        assertTrue(said.contains(" - or an Elytra, or 64 firework rockets"), said);
    }

    @Test
    void statusRemindsOfTheJobAndReplacesALostParcel() {
        run("/delivery");
        // Emptying the parcel's slot lets status find it lost.
        steve.getInventory().setItem(0, ItemStack.EMPTY);
        String said = run("/delivery status");
        assertTrue(said.startsWith("Deliveries completed: 0\nOverworld reward tier: Stone (from your progress)\n"
                + "You already have a delivery: "), said);
        assertTrue(said.contains("Replacement package / compass added"), said);
        assertEquals(1, count("deliveryservice:package"));
    }

    @Test
    void cancelRemovesTheRecipientTheJobAndItsItems() {
        run("/delivery");
        assertTrue(run("/delivery cancel").contains("Delivery cancelled."));
        assertTrue(recipients().isEmpty());
        assertTrue(run("/delivery status").contains("No active delivery."));
        assertEquals(0, count("deliveryservice:package") + count("minecraft:compass"));
    }

    @Test
    void cleanupRemovesEveryRecipient() {
        run("/delivery");
        stray();
        // The job's recipient plus the stray give the count of 2.
        assertTrue(run("/delivery cleanup").contains("Removed 2 delivery recipient(s)."));
        assertTrue(recipients().isEmpty());
    }

    @Test
    void handingInTheParcelPaysOutAndOpensTheRewardMenu() {
        String said = deliver();
        // Stone pays 2 levels by default, and the hand-in is the first delivery.
        assertTrue(said.contains("Delivery #1 complete! +2 levels. Choose your Stone reward."), said);
        assertEquals(0, count("deliveryservice:package"));
        assertEquals(2, steve.experienceLevel);
        assertInstanceOf(RewardMenu.class, steve.containerMenu);
        // Copied before the click, since picking a reward may change the container.
        ItemStack option = steve.containerMenu.getContainer().getItem(1).copy();
        run("click 1");
        assertNull(steve.containerMenu);
        // The parcel was used up, so the picked option lands in slot 0.
        assertTrue(ItemStack.isSameItemSameComponents(option, steve.getInventory().getItem(0)));
    }

    @Test
    void ticksShowTheNavigatorAndStandALostRecipientBackUp() {
        run("/delivery");
        Mob recipient = recipients().get(0);
        // Teleporting to z - 50 puts Steve 50 blocks north, since negative z is north, so the
        // navigator points S.
        String said = run("tp " + recipient.getX() + " 64 " + (recipient.getZ() - 50), "tick 10");
        assertTrue(said.contains("[action bar] 📦 Stone delivery  •  50 blocks S\n"), said);
        recipient.remove(Entity.RemovalReason.KILLED);
        // After the recipient dies, ticks must spawn a new one with a new UUID at the same block.
        run("tick 10");
        Mob back = recipients().get(0);
        assertNotEquals(recipient.getUUID(), back.getUUID());
        assertEquals(recipient.blockPosition(), back.blockPosition());
    }

    @Test
    void parcelHoverTextNamesTargetAndTier() {
        run("/delivery");
        BlockPos at = recipients().get(0).blockPosition();
        // The listing joins the item id and its hover lines with " | ".
        assertTrue(run("inv").contains("deliveryservice:package | Deliver to [" + at.getX() + ", " + at.getY() + ", "
                + at.getZ() + "] | Stone reward on delivery | Right-click the recipient to deliver."));
    }

    @Test
    void settingsFileChangesTheDistanceBand() throws Exception {
        Path file = Path.of("config", "deliveryservice.properties");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "stoneMinDistance = 40\nstoneMaxDistance = 50\n");
        try {
            // Loading in try and deleting in finally keeps the file from reaching other tests,
            // while the loaded values stay in the fields until the reload after the test.
            DeliveryConfig.load();
        } finally {
            Files.delete(file);
        }
        run("/delivery");
        BlockPos at = recipients().get(0).blockPosition();
        double distance = Math.hypot(at.getX(), at.getZ());
        // A band of 40 to 50 with the same 2-block margin.
        assertTrue(distance > 38 && distance < 52, "distance " + distance);
    }

    @Test
    void savedDataRoundTripsThroughItsCodec() {
        DeliveryData data = DeliveryData.get(server);
        UUID player = UUID.randomUUID();
        DeliveryData.Job job = new DeliveryData.Job(UUID.randomUUID(), new BlockPos(1, -2, 3), Level.NETHER, Tier.DIAMOND);
        data.put(player, job);
        data.addCompleted(player);
        // Encoding and decoding through TYPE's codec exercises the same save and load the storage
        // uses.
        DeliveryData back = DeliveryData.TYPE.codec().decode(DeliveryData.TYPE.codec().encode(data));
        assertEquals(job, back.get(player));
        assertEquals(1, back.completed(player));
        // addCompleted just stamped the time, so the restored cooldown is still running.
        assertTrue(back.cooldownRemaining(player) > 0);
    }

    @Test
    void serverStartSweepsOnlyUnclaimedRecipients() {
        run("/delivery");
        Mob claimed = recipients().get(0);
        stray();
        // Firing the server-start event runs cleanupOrphans, the listener the mod registered for
        // it.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        assertEquals(List.of(claimed), recipients());
    }

    // ----------------------------------------------------------------- rules

    @Test
    void harmlessMistakesAreExplained() {
        assertTrue(run("/delivery nether").contains("Run this while you're in the Nether."));
        assertTrue(run("/delivery cancel").contains("You have no active delivery."));
        output.reset();
        // A server command source has no player, so getPlayerOrException fails.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/delivery");
        assertTrue(output.toString(StandardCharsets.UTF_8).contains("A player is required to run this command here"));
    }

    @Test
    void startRefusesWhenDisabledOnCooldownOrWithoutGround() {
        // Set directly on the static field; the reload after the test resets it as well.
        DeliveryConfig.enableEnd = false;
        assertTrue(run("dim end", "/delivery end").contains("End deliveries are disabled."));
        DeliveryConfig.enableEnd = true;
        // Filling the End's layers 0 to 255 with air leaves no solid ground to place a recipient
        // on.
        server.getLevel(Level.END).fillLayers(0, 255, Blocks.AIR.defaultBlockState());
        assertTrue(run("/delivery end").contains("Couldn't find solid ground out in the End - run /delivery end again."));
        run("dim overworld");
        deliver();
        // The reward menu is closed first, which hands out its first option.
        run("close");
        // 120 s is the default cooldown.
        assertTrue(run("/delivery").contains("On cooldown - 120s before your next delivery."));
    }

    @Test
    void eachSignalLiftsTheOverworldTierAndIsNamed() {
        // These two advancements leave the tier at Stone; smelting iron then lifts it to Iron.
        for (String path : List.of("story/mine_stone", "story/upgrade_tools")) {
            steve.getAdvancements().award(server.getAdvancements().get(Identifier.withDefaultNamespace(path)), "done");
        }
        assertTrue(run("/delivery status").contains("tier: Stone (from your progress)"));
        steve.getAdvancements().award(server.getAdvancements().get(Identifier.withDefaultNamespace("story/smelt_iron")), "done");
        assertTrue(run("/delivery status").contains("tier: Iron (from your progress)"));
        // 72000 ticks is one hour at 20 ticks a second, after which status credits time played.
        run("tick 72000");
        assertTrue(run("/delivery status").contains("tier: Iron (from time played)"));
        // Counts 8 completions directly in saved data, without running deliveries.
        for (int i = 0; i < 8; i++) DeliveryData.get(server).addCompleted(steve.getUUID());
        assertTrue(run("/delivery status").contains("tier: Diamond (from 8 deliveries done)"));
        // Holding a diamond sword makes status name gear as the reason.
        run("give diamond_sword");
        assertTrue(run("/delivery status").contains("tier: Diamond (from your gear)"));
    }

    @Test
    void recipientsOfOtherPlayersJobsNearbyAreLeftAlone() {
        Villager theirs = stray();
        // A job of some other player claims the stray, so it is not an orphan.
        DeliveryData.get(server).put(UUID.randomUUID(),
                new DeliveryData.Job(theirs.getUUID(), theirs.blockPosition(), Level.OVERWORLD, Tier.STONE));
        // A short band puts Steve's recipient near the other player's.
        DeliveryConfig.stoneMinDistance = 40;
        DeliveryConfig.stoneMaxDistance = 50;
        // The cancel in between must remove only Steve's first recipient.
        run("/delivery", "/delivery cancel", "/delivery");
        Mob mine = recipients().stream().filter(m -> m != theirs).findFirst().orElseThrow();
        assertTrue(run("tp " + (mine.getX() + 1) + " " + mine.getY() + " " + mine.getZ(), "tick 10", "use")
                .contains("Delivery #1 complete!"));
        assertEquals(List.of(theirs), recipients());
    }

    @Test
    void theNthDeliveryIsAMilestone() {
        // With a milestone every 1 delivery, the first hand-in is one.
        DeliveryConfig.milestoneEvery = 1;
        assertTrue(deliver().contains("★ Milestone - guaranteed top-tier enchants on this reward!"));
    }

    @Test
    void peacefulTurnsANetherRecipientIntoAVillager() {
        server.setDifficulty(Difficulty.PEACEFUL, true);
        run("dim nether", "/delivery nether");
        assertInstanceOf(Villager.class, recipients().get(0));
    }

    @Test
    void rewardCountStaysWithinTheSettings() {
        // Defaults allow 2 to 4 options; 50 rolls sample the range.
        for (int i = 0; i < 50; i++) {
            int n = roll(Tier.IRON, false, false).size();
            assertTrue(n >= 2 && n <= 4, "options " + n);
        }
        DeliveryConfig.rewardChoicesMin = 3;
        // With min above max the roll gives exactly min.
        DeliveryConfig.rewardChoicesMax = 1;
        assertEquals(3, roll(Tier.IRON, false, false).size());
    }

    @Test
    void gearFollowsTheTierAndNoEnchantmentPassesItsCap() {
        // Enchantments not listed are held to level 3 by the getOrDefault below.
        Map<String, Integer> caps = Map.of("efficiency", 5, "sharpness", 5, "protection", 4, "feather_falling", 4,
                "fire_aspect", 2, "mending", 1, "aqua_affinity", 1);
        // Raising the minimum to 10 makes each roll offer more items to check.
        DeliveryConfig.rewardChoicesMin = 10;
        for (int round = 0; round < 10; round++) {
            for (Tier tier : Tier.values()) {
                for (ItemStack stack : roll(tier, false, true)) {
                    if (stack.getEnchantments().isEmpty()) continue; // food
                    String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
                    boolean armour = id.matches(".*_(helmet|chestplate|leggings|boots)");
                    // Stone armour is expected as chainmail; everything else carries the tier's
                    // name, e.g. IRON gives an iron_ prefix.
                    String material = tier == Tier.STONE && armour ? "chainmail" : tier.name().toLowerCase();
                    assertTrue(id.startsWith(material + "_"), id + " at " + tier);
                    stack.getEnchantments().forEach((enchantment, level) -> {
                        String name = enchantment.key().identifier().getPath();
                        assertTrue(level <= caps.getOrDefault(name, 3), name + " " + level);
                    });
                }
            }
        }
    }

    @Test
    void endRewardsOfferTheElytraAndRockets() {
        // 12 options give the roll room to include both End extras.
        DeliveryConfig.rewardChoicesMin = 12;
        List<String> ids = roll(Tier.NETHERITE, true, false).stream()
                .map(s -> s.getCount() + " " + BuiltInRegistries.ITEM.getKey(s.getItem())).toList();
        assertTrue(ids.contains("1 minecraft:elytra") && ids.contains("64 minecraft:firework_rocket"), ids.toString());
    }

    @Test
    void rewardMenuIgnoresOtherClicksAndGivesTheFirstOptionOnClose() {
        deliver();
        run("give stick");
        ItemStack first = steve.containerMenu.getContainer().getItem(0).copy();
        // Chest slots come first, then 27 main inventory slots, so this index is the first hotbar
        // slot, where the given stick sits; the click must neither move it nor leave anything on
        // the cursor.
        run("click " + (steve.containerMenu.getContainer().getContainerSize() + 27));
        assertEquals(1, count("minecraft:stick"));
        assertTrue(steve.containerMenu.getCarried().isEmpty());
        run("close");
        // The stick holds slot 0, so the first option goes to slot 1 on close.
        assertTrue(ItemStack.isSameItemSameComponents(first, steve.getInventory().getItem(1)));
    }
}
