// Stand-in for Minecraft's menu provider.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;

public record SimpleMenuProvider(MenuConstructor constructor, Component getDisplayName) {
    public interface MenuConstructor {
        /**
         * Only ChestMenu here; Minecraft's constructor returns any container menu.
         */
        ChestMenu createMenu(int containerId, Inventory inventory, Player player);
    }

    public ChestMenu createMenu(int containerId, Inventory inventory, Player player) {
        return constructor.createMenu(containerId, inventory, player);
    }
}
