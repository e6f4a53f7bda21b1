// Stand-in for Minecraft's items: the ones the mod hands out or looks for, registered under their vanilla ids.
package net.minecraft.world.item;

import java.lang.reflect.Field;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = item(), COMPASS = item(), FIREWORK_ROCKET = item(), NETHERITE_INGOT = item(), STICK = item();
    public static final Item COOKED_BEEF = item(), COOKED_PORKCHOP = item(), COOKED_CHICKEN = item(), COOKED_MUTTON = item();
    public static final Item COOKED_RABBIT = item(), COOKED_COD = item(), COOKED_SALMON = item(), BAKED_POTATO = item();
    public static final Item ELYTRA = gear();
    public static final Item STONE_PICKAXE = gear(), STONE_AXE = gear(), STONE_SHOVEL = gear(), STONE_HOE = gear(), STONE_SWORD = gear();
    public static final Item IRON_PICKAXE = gear(), IRON_AXE = gear(), IRON_SHOVEL = gear(), IRON_HOE = gear(), IRON_SWORD = gear();
    public static final Item DIAMOND_PICKAXE = gear(), DIAMOND_AXE = gear(), DIAMOND_SHOVEL = gear(), DIAMOND_HOE = gear(), DIAMOND_SWORD = gear();
    public static final Item NETHERITE_PICKAXE = gear(), NETHERITE_AXE = gear(), NETHERITE_SHOVEL = gear(), NETHERITE_HOE = gear(), NETHERITE_SWORD = gear();
    public static final Item CHAINMAIL_HELMET = gear(), CHAINMAIL_CHESTPLATE = gear(), CHAINMAIL_LEGGINGS = gear(), CHAINMAIL_BOOTS = gear();
    public static final Item IRON_HELMET = gear(), IRON_CHESTPLATE = gear(), IRON_LEGGINGS = gear(), IRON_BOOTS = gear();
    public static final Item DIAMOND_HELMET = gear(), DIAMOND_CHESTPLATE = gear(), DIAMOND_LEGGINGS = gear(), DIAMOND_BOOTS = gear();
    public static final Item NETHERITE_HELMET = gear(), NETHERITE_CHESTPLATE = gear(), NETHERITE_LEGGINGS = gear(), NETHERITE_BOOTS = gear();

    static {
        try {
            for (Field f : Items.class.getFields()) {
                Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(f.getName().toLowerCase()), (Item) f.get(null));
            }
        } catch (IllegalAccessException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static Item item() { return new Item(new Item.Properties()); }

    /**
     * Only the stack limit of 1 is set; Minecraft's tools, armour and elytra also carry durability
     * and other components.
     */
    private static Item gear() { return new Item(new Item.Properties().stacksTo(1)); }
}
