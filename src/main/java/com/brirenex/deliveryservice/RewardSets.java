/*
 * Turns a tier and two flags into reward item stacks. rollOptions builds one candidate for each
 * gear slot, using mat to pick the tier's material, plus one random cooked food, shuffles them and
 * keeps the first few. build then turns each kept candidate into a stack: base sets the starting
 * enchant levels, and luck points from rollLuck and tierLuck go to random picks from upgradePool,
 * each clamped by cap. Every per-tier table is indexed by Tier.ordinal(), so each table must list
 * its entries in Tier's declaration order.
 */
package com.brirenex.deliveryservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Builds the reward options. Each roll picks a configured number of choices from a shuffled pool
 * (tools, armor, food) whose materials follow the tier; higher tiers also get stronger enchants.
 * Gear is stamped with base enchants plus a random number of "luck" upgrades drawn from a
 * per-item pool (efficiency/sharpness/unbreaking/protection/mending...).
 *
 * <p>End rewards add an elytra and fireworks to the pool.
 */
public final class RewardSets {

    private RewardSets() {}

    /**
     * Reward categories; digTool and armor group them so build can choose which base enchant a
     * piece gets.
     */
    private enum Cat {
        PICK, AXE, SHOVEL, HOE, SWORD, HELMET, CHEST, LEGS, BOOTS, ELYTRA, FIREWORKS, FOOD;

        boolean digTool() {
            return this == PICK || this == AXE || this == SHOVEL || this == HOE;
        }

        boolean armor() {
            return this == HELMET || this == CHEST || this == LEGS || this == BOOTS;
        }
    }

    /**
     * Keeps the category next to the item, because build branches on the category, never on the
     * item.
     */
    private record Choice(Item item, Cat cat) {}

    /** Cooked foods handed out as food rewards, in stacks of 16. */
    private static final List<Item> COOKED_FOODS = List.of(
            Items.COOKED_BEEF, Items.COOKED_PORKCHOP, Items.COOKED_CHICKEN,
            Items.COOKED_MUTTON, Items.COOKED_RABBIT, Items.COOKED_COD,
            Items.COOKED_SALMON, Items.BAKED_POTATO);

    /** Options for one reward — a mix of gear and food, stronger for higher tiers. */
    public static List<ItemStack> rollOptions(ServerLevel level, Tier tier, boolean end, boolean jackpot) {
        RandomSource rand = level.getRandom();
        // One candidate per gear slot plus a single food, so the pool holds 10 entries, or 12 with
        // the end extras; the food item is drawn once per roll.
        List<Choice> pool = new ArrayList<>(List.of(
                new Choice(mat(tier, Cat.PICK), Cat.PICK),
                new Choice(mat(tier, Cat.AXE), Cat.AXE),
                new Choice(mat(tier, Cat.SHOVEL), Cat.SHOVEL),
                new Choice(mat(tier, Cat.HOE), Cat.HOE),
                new Choice(mat(tier, Cat.SWORD), Cat.SWORD),
                new Choice(mat(tier, Cat.HELMET), Cat.HELMET),
                new Choice(mat(tier, Cat.CHEST), Cat.CHEST),
                new Choice(mat(tier, Cat.LEGS), Cat.LEGS),
                new Choice(mat(tier, Cat.BOOTS), Cat.BOOTS),
                new Choice(COOKED_FOODS.get(rand.nextInt(COOKED_FOODS.size())), Cat.FOOD)));
        if (end) {
            pool.add(new Choice(Items.ELYTRA, Cat.ELYTRA));
            pool.add(new Choice(Items.FIREWORK_ROCKET, Cat.FIREWORKS));
        }
        // shuffle
        for (int i = pool.size() - 1; i > 0; i--) {
            // Fisher–Yates: swapping slot i with a uniform index in 0..i makes every ordering
            // equally likely, so which categories survive the cut below is unbiased.
            int j = rand.nextInt(i + 1);
            Choice t = pool.get(i); pool.set(i, pool.get(j)); pool.set(j, t);
        }
        int lo = DeliveryConfig.rewardChoicesMin;
        int hi = DeliveryConfig.rewardChoicesMax;
        // Inclusive range from the config, e.g. min 2 and max 4 gives nextInt(3), so 2 to 4
        // options; if max is below min the bound floors at 1 and count equals min.
        int count = lo + rand.nextInt(Math.max(1, hi - lo + 1));
        List<ItemStack> out = new ArrayList<>();
        // Also stops at the pool size, so a configured count above 10 (or 12) yields at most that
        // many, and a count of zero or less yields an empty list.
        for (int i = 0; i < pool.size() && out.size() < count; i++) {
            out.add(build(level, tier, pool.get(i), rand, jackpot));
        }
        return out;
    }

    /** An elytra enchanted as a netherite-tier reward. */
    public static ItemStack elytra(ServerLevel level) {
        // Always uses netherite luck, unlike an elytra rolled in rollOptions, which takes the
        // caller's tier.
        return build(level, Tier.NETHERITE, new Choice(Items.ELYTRA, Cat.ELYTRA), level.getRandom(), false);
    }

    /** A stack of flight fireworks for the elytra option. */
    public static ItemStack fireworkRockets(ServerLevel level) {
        ItemStack s = new ItemStack(Items.FIREWORK_ROCKET, 64);
        // Flight duration 2 with no explosion effects.
        s.set(DataComponents.FIREWORKS, new Fireworks(2, List.of()));
        return s;
    }

    /**
     * Fireworks and food return fixed stacks with no enchants, and every other category gets a
     * single enchanted item.
     */
    private static ItemStack build(ServerLevel level, Tier tier, Choice choice, RandomSource rand, boolean jackpot) {
        if (choice.cat() == Cat.FIREWORKS) return fireworkRockets(level);
        if (choice.cat() == Cat.FOOD) return new ItemStack(choice.item(), 16);
        Registry<Enchantment> reg = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        ItemStack s = new ItemStack(choice.item());
        Map<ResourceKey<Enchantment>, Integer> ench = new HashMap<>();
        Cat cat = choice.cat();
        // Every enchantable category, elytra included, starts with unbreaking at the tier's base
        // level.
        ench.put(Enchantments.UNBREAKING, base(tier, "unbreaking"));
        if (cat.digTool()) ench.put(Enchantments.EFFICIENCY, base(tier, "efficiency"));
        if (cat == Cat.SWORD) ench.put(Enchantments.SHARPNESS, base(tier, "sharpness"));
        if (cat.armor()) ench.put(Enchantments.PROTECTION, base(tier, "protection"));

        List<ResourceKey<Enchantment>> upgrades = upgradePool(cat);
        // Non-jackpot diamond example: rollLuck 2 plus tierLuck 1 gives 3 picks; a sword picking
        // sharpness twice goes from base 2 to 4.
        int luck = (jackpot ? 5 : rollLuck(rand)) + tierLuck(tier);
        for (int i = 0; i < luck && !upgrades.isEmpty(); i++) {
            ResourceKey<Enchantment> pick = upgrades.get(rand.nextInt(upgrades.size()));
            // A pick already at its cap adds nothing, so repeated picks can waste luck points.
            ench.put(pick, Math.min(cap(pick), ench.getOrDefault(pick, 0) + 1));
        }
        for (var e : ench.entrySet()) {
            // Levels are applied only after all picks, so each enchant is set once at its final
            // level.
            if (e.getValue() > 0) s.enchant(reg.getOrThrow(e.getKey()), e.getValue());
        }
        return s;
    }

    /**
     * Each extra point needs another 0.42 success, so P(0) = 0.58, P(at least 1) = 0.42, P(at
     * least 2) ≈ 0.18, capped at 5.
     */
    private static int rollLuck(RandomSource rand) {
        int luck = 0;
        while (luck < 5 && rand.nextFloat() < 0.42F) luck++;
        return luck;
    }

    /**
     * Flat bonus added to every roll, jackpot rolls included.
     */
    private static int tierLuck(Tier tier) {
        return switch (tier) {
            case STONE, IRON -> 0;
            case DIAMOND -> 1;
            case NETHERITE -> 2;
        };
    }

    /** Base enchant level by tier — higher tiers start stronger. */
    private static int base(Tier tier, String which) {
        // Tier ordinal indexes each array, e.g. DIAMOND is 2, so its efficiency is 3 and its
        // sharpness is 2; an unknown name gives 0, which build skips.
        int t = tier.ordinal();
        return switch (which) {
            case "unbreaking" -> new int[]{1, 2, 2, 3}[t];
            case "efficiency" -> new int[]{1, 2, 3, 3}[t];
            case "sharpness" -> new int[]{1, 1, 2, 2}[t];
            case "protection" -> new int[]{1, 1, 2, 2}[t];
            default -> 0;
        };
    }

    /**
     * Enchants that luck points may raise for each category; an empty list (food, fireworks) makes
     * the luck loop exit at once.
     */
    private static List<ResourceKey<Enchantment>> upgradePool(Cat cat) {
        return switch (cat) {
            case PICK, AXE, SHOVEL, HOE -> List.of(Enchantments.EFFICIENCY, Enchantments.UNBREAKING,
                    Enchantments.MENDING, Enchantments.FORTUNE);
            case SWORD -> List.of(Enchantments.SHARPNESS, Enchantments.UNBREAKING,
                    Enchantments.MENDING, Enchantments.LOOTING, Enchantments.FIRE_ASPECT);
            case HELMET -> List.of(Enchantments.PROTECTION, Enchantments.UNBREAKING,
                    Enchantments.MENDING, Enchantments.RESPIRATION, Enchantments.AQUA_AFFINITY);
            case CHEST -> List.of(Enchantments.PROTECTION, Enchantments.UNBREAKING,
                    Enchantments.MENDING, Enchantments.THORNS);
            case LEGS -> List.of(Enchantments.PROTECTION, Enchantments.UNBREAKING,
                    Enchantments.MENDING);
            case BOOTS -> List.of(Enchantments.PROTECTION, Enchantments.UNBREAKING,
                    Enchantments.MENDING, Enchantments.FEATHER_FALLING, Enchantments.DEPTH_STRIDER);
            case ELYTRA -> List.of(Enchantments.UNBREAKING, Enchantments.MENDING);
            default -> List.of();
        };
    }

    /**
     * Highest level a luck pick can reach; anything not listed is held at 1.
     */
    private static int cap(ResourceKey<Enchantment> key) {
        if (key == Enchantments.EFFICIENCY || key == Enchantments.SHARPNESS) return 5;
        if (key == Enchantments.PROTECTION || key == Enchantments.FEATHER_FALLING) return 4;
        if (key == Enchantments.UNBREAKING || key == Enchantments.FORTUNE
                || key == Enchantments.LOOTING || key == Enchantments.RESPIRATION
                || key == Enchantments.THORNS || key == Enchantments.DEPTH_STRIDER) return 3;
        if (key == Enchantments.FIRE_ASPECT) return 2;
        return 1; // mending, aqua affinity
    }

    /**
     * Picks the tier's material by ordinal; armor starts at chainmail instead of stone. Categories
     * without a table get a stick, but rollOptions only calls this for the nine gear slots.
     */
    private static Item mat(Tier tier, Cat cat) {
        int t = tier.ordinal();
        return switch (cat) {
            case PICK -> new Item[]{Items.STONE_PICKAXE, Items.IRON_PICKAXE, Items.DIAMOND_PICKAXE, Items.NETHERITE_PICKAXE}[t];
            case AXE -> new Item[]{Items.STONE_AXE, Items.IRON_AXE, Items.DIAMOND_AXE, Items.NETHERITE_AXE}[t];
            case SHOVEL -> new Item[]{Items.STONE_SHOVEL, Items.IRON_SHOVEL, Items.DIAMOND_SHOVEL, Items.NETHERITE_SHOVEL}[t];
            case HOE -> new Item[]{Items.STONE_HOE, Items.IRON_HOE, Items.DIAMOND_HOE, Items.NETHERITE_HOE}[t];
            case SWORD -> new Item[]{Items.STONE_SWORD, Items.IRON_SWORD, Items.DIAMOND_SWORD, Items.NETHERITE_SWORD}[t];
            case HELMET -> new Item[]{Items.CHAINMAIL_HELMET, Items.IRON_HELMET, Items.DIAMOND_HELMET, Items.NETHERITE_HELMET}[t];
            case CHEST -> new Item[]{Items.CHAINMAIL_CHESTPLATE, Items.IRON_CHESTPLATE, Items.DIAMOND_CHESTPLATE, Items.NETHERITE_CHESTPLATE}[t];
            case LEGS -> new Item[]{Items.CHAINMAIL_LEGGINGS, Items.IRON_LEGGINGS, Items.DIAMOND_LEGGINGS, Items.NETHERITE_LEGGINGS}[t];
            case BOOTS -> new Item[]{Items.CHAINMAIL_BOOTS, Items.IRON_BOOTS, Items.DIAMOND_BOOTS, Items.NETHERITE_BOOTS}[t];
            default -> Items.STICK;
        };
    }
}
