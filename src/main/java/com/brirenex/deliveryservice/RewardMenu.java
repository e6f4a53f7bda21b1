/*
 * A chest menu that offers delivery rewards: open rolls the options, copies them into a container
 * sized in whole rows of 9 and opens it for the player. The menu keeps the rolled list, so a
 * clicked slot index picks the option directly. clicked and removed share the picked flag, which
 * give sets, so a menu pays out once whichever path comes first.
 */
package com.brirenex.deliveryservice;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * The reward chest shown after a hand-in. Clicking an option takes it and closes the menu; any
 * other click moves nothing. Closing without a pick hands over the first option, so a delivered
 * reward is never lost.
 */
public final class RewardMenu extends ChestMenu {

    private final List<ItemStack> options;
    private boolean picked;

    private RewardMenu(int id, Inventory inventory, SimpleContainer box, int rows, List<ItemStack> options) {
        super(rows == 1 ? MenuType.GENERIC_9x1 : MenuType.GENERIC_9x2, id, inventory, box, rows);
        this.options = options;
    }

    /** Rolls the options for {@code tier} and opens the chest, with rows enough for all of them. */
    public static void open(ServerPlayer player, Tier tier, boolean end, boolean jackpot) {
        List<ItemStack> options = RewardSets.rollOptions(player.level(), tier, end, jackpot);
        // Rounds up to whole rows: 4 options give (4 + 8) / 9 = 1 row, 10 give 2, and an empty
        // list still gets 1.
        int rows = Math.max(1, (options.size() + 8) / 9);
        SimpleContainer box = new SimpleContainer(rows * 9);
        for (int i = 0; i < options.size(); i++) {
            box.setItem(i, options.get(i).copy());
        }
        player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new RewardMenu(id, inventory, box, rows, options),
                Component.literal("Choose your " + tier.display + " reward")));
    }

    @Override
    public void clicked(int slot, int button, ClickType clickType, Player player) {
        // super.clicked is never called, so no click moves an item; only a slot holding an option
        // pays out.
        if (!picked && slot >= 0 && slot < options.size() && player instanceof ServerPlayer serverPlayer) {
            give(serverPlayer, options.get(slot));
            // Closing runs removed, where picked is already set, so no second reward follows.
            serverPlayer.closeContainer();
        }
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!picked && !options.isEmpty() && player instanceof ServerPlayer serverPlayer) {
            give(serverPlayer, options.get(0));
        }
    }

    private void give(ServerPlayer player, ItemStack option) {
        picked = true;
        ItemStack reward = option.copy();
        player.sendSystemMessage(Component.literal("Reward: ").withStyle(ChatFormatting.GREEN)
                .append(Component.literal(reward.getCount() + " x ").append(reward.getHoverName())
                        .withStyle(ChatFormatting.WHITE)));
        // When the inventory can't take the stack it is dropped at the player.
        if (!player.getInventory().add(reward)) {
            player.drop(reward, false, Prediction.SERVER_ONLY);
        }
    }
}
