// Stand-in for Minecraft's equipment slots; armour slots in the inventory's order.
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
