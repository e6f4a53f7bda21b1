/*
 * Parcel item whose destination and reward tier live in the stack's custom data component. A
 * server-side right-click on a living entity passes the stack to DeliveryService.tryComplete, and
 * the tooltip reads the same tags. Every stack renders with the enchantment glint.
 */
package com.brirenex.deliveryservice.item;

import com.brirenex.deliveryservice.DeliveryService;
import com.brirenex.deliveryservice.Tier;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * The delivery parcel. Carries a destination (stored as NBT in block coordinates) and a reward
 * tier. Right-click the recipient to hand it over.
 */
public class PackageItem extends Item {
    public PackageItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity clicked,
            InteractionHand hand) {
        // Delivery is tried only on the server with a ServerPlayer. On the client, or when
        // tryComplete returns false, the default Item interaction runs instead.
        if (!player.level().isClientSide()
                && player instanceof ServerPlayer serverPlayer
                && DeliveryService.tryComplete(serverPlayer, clicked, hand)) {
            return InteractionResult.SUCCESS;
        }
        return super.interactLivingEntity(stack, player, clicked, hand);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data != null) {
            CompoundTag tag = data.copyTag();
            // Only "tx" gates the coordinate line, so a missing "ty" or "tz" prints as 0. A tag
            // holding only tx=5 shows "Deliver to [5, 0, 0]".
            if (tag.contains("tx")) {
                tooltip.accept(Component.literal("Deliver to [" + tag.getIntOr("tx", 0) + ", "
                                        + tag.getIntOr("ty", 0) + ", " + tag.getIntOr("tz", 0) + "]")
                        .withStyle(ChatFormatting.AQUA));
            }
            if (tag.contains("tier")) {
                // A "tier" tag that is not a string falls back to "STONE" before lookup.
                Tier t = Tier.byName(tag.getStringOr("tier", "STONE"));
                tooltip.accept(Component.literal(t.display + " reward on delivery").withStyle(t.color));
            }
        }
        // This hint is added even when the stack has no custom data.
        tooltip.accept(Component.literal("Right-click the recipient to deliver.")
                                .withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}
