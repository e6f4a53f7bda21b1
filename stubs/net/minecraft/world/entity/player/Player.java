// Stand-in for Minecraft's player: inventory, worn and held items, and the open menu.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    /**
     * Null until set here; in Minecraft it starts as the player's own inventory menu.
     */
    public ChestMenu containerMenu;

    protected Player(Level level) { super(level); }

    public Inventory getInventory() { return inventory; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getItem(inventory.getSelectedSlot());
            case OFFHAND -> inventory.getItem(40);
            default -> inventory.getItem(36 + slot.ordinal() - EquipmentSlot.FEET.ordinal());
        };
    }
}
