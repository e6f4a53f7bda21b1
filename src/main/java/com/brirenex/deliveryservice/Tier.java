/*
 * Ranks players into four reward tiers by evaluating each signal separately and keeping the
 * highest through higher. forOverworld and reason both re-evaluate the gear, delivery and playtime
 * signals on each call, so they stay consistent only when given the same player state and delivery
 * count. Ordinal order matters, because higher compares ordinals and RewardSets indexes its tables
 * by ordinal.
 */
package com.brirenex.deliveryservice;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Reward tiers. The overworld tier is the max of four independent signals — gear,
 * deliveries completed, playtime, and advancements — so any one of them can carry you up
 * (and none can drag another down).
 */
public enum Tier {
    STONE("Stone", ChatFormatting.GRAY),
    IRON("Iron", ChatFormatting.WHITE),
    DIAMOND("Diamond", ChatFormatting.AQUA),
    NETHERITE("Netherite", ChatFormatting.LIGHT_PURPLE);

    public final String display;
    public final ChatFormatting color;

    Tier(String display, ChatFormatting color) {
        this.display = display;
        this.color = color;
    }

    /**
     * Unknown names fall back to STONE instead of throwing.
     */
    public static Tier byName(String name) {
        try {
            return Tier.valueOf(name);
        } catch (IllegalArgumentException e) {
            return STONE;
        }
    }

    /** The rank you qualify for from a player: the best of every tier signal. */
    public static Tier forOverworld(ServerPlayer player, int deliveriesDone) {
        // None of the signals returns NETHERITE, so the result tops out at DIAMOND.
        Tier best = STONE;
        best = higher(best, gearTier(player));
        best = higher(best, deliveriesTier(deliveriesDone));
        best = higher(best, playtimeTier(player));
        best = higher(best, advancementTier(player));
        return best;
    }

    /** Short label for whichever signal put the player in this rank. */
    public static String reason(ServerPlayer player, int deliveriesDone, Tier chosen) {
        // Checks gear, then deliveries, then playtime; an advancement-based or STONE rank falls
        // through to the generic label, e.g. IRON from 5 deliveries with stone gear gives "5
        // deliveries done".
        if (gearTier(player) == chosen && chosen != STONE) return "your gear";
        if (deliveriesTier(deliveriesDone) == chosen && chosen != STONE)
            return deliveriesDone + " deliveries done";
        if (playtimeTier(player) == chosen && chosen != STONE) return "time played";
        return "your progress";
    }

    // ---------------- signals ----------------

    private static Tier deliveriesTier(int done) {
        // 0–2 deliveries gives STONE, 3–7 gives IRON, and 8 or more gives DIAMOND.
        if (done >= 8) return DIAMOND;
        if (done >= 3) return IRON;
        return STONE;
    }

    private static Tier playtimeTier(ServerPlayer player) {
        // At 20 ticks per second, 72000 ticks is one hour and 288000 is four hours of play.
        int ticks = player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAY_TIME));
        if (ticks >= 288000) return DIAMOND;
        if (ticks >= 72000) return IRON;
        return STONE;
    }

    /** Best tier among the inventory and equipped items. */
    private static Tier gearTier(ServerPlayer player) {
        Tier best = STONE;
        // Scans the main inventory and then every equipment slot, so carried gear counts as much
        // as worn gear.
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            best = higher(best, itemTier(stack.getItem()));
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            best = higher(best, itemTier(player.getItemBySlot(slot).getItem()));
        }
        return best;
    }

    private static Tier itemTier(Item item) {
        // These two count as diamond-level signals even though neither is a tool or armor piece.
        if (item == Items.NETHERITE_INGOT || item == Items.ELYTRA) return DIAMOND;
        String path = BuiltInRegistries.ITEM.getKey(item).getPath();
        // Non-gear items such as an iron ingot return STONE here before the prefix checks; gold
        // and chainmail gear also end as STONE.
        if (GEAR_SUFFIXES.stream().noneMatch(path::endsWith)) return STONE;
        if (path.startsWith("netherite_") || path.startsWith("diamond_")) return DIAMOND;
        if (path.startsWith("iron_")) return IRON;
        return STONE;
    }

    private static final List<String> GEAR_SUFFIXES = List.of(
            "_pickaxe", "_axe", "_shovel", "_sword", "_hoe",
            "_helmet", "_chestplate", "_leggings", "_boots");

    private static Tier advancementTier(ServerPlayer player) {
        // Mining diamond outranks the iron advancements, so it is checked first.
        if (hasAdvancement(player, "story/mine_diamond")) return DIAMOND;
        if (hasAdvancement(player, "story/smelt_iron")
                || hasAdvancement(player, "story/iron_tools")
                || hasAdvancement(player, "story/obtain_armor")) return IRON;
        return STONE;
    }

    private static Tier higher(Tier a, Tier b) {
        // On a tie the first argument is kept.
        return b.ordinal() > a.ordinal() ? b : a;
    }

    public static boolean hasAdvancement(ServerPlayer player, String path) {
        AdvancementHolder holder = player.level().getServer().getAdvancements()
                .get(Identifier.withDefaultNamespace(path));
        // An advancement missing from the server's set counts as not done instead of failing.
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }
}
