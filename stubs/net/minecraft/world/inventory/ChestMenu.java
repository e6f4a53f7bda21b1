// Stand-in for Minecraft's chest menu: the chest's slots, then the player's 27 main and 9 hotbar slots.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu {
    private final Inventory playerInventory;
    private final SimpleContainer container;
    private ItemStack carried = ItemStack.EMPTY;

    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, SimpleContainer container, int rows) {
        this.playerInventory = playerInventory;
        this.container = container;
    }

    public SimpleContainer getContainer() { return container; }

    public ItemStack getCarried() { return carried; }

    // A pick-up click swaps the stack on the cursor with the slot's.
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        int size = container.getContainerSize();
        if (slotId < 0 || slotId >= size + 36) return;
        ItemStack held = carried;
        if (slotId < size) {
            carried = container.getItem(slotId);
            container.setItem(slotId, held);
        } else {
            int slot = (slotId - size + 9) % 36;
            carried = playerInventory.getItem(slot);
            playerInventory.setItem(slot, held);
        }
    }

    public void removed(Player player) {}
}
