/*
 * Registers the parcel item once at start and keeps the registered instance, which packageItem
 * returns; the field is null until register has run.
 */
package com.brirenex.deliveryservice;

import com.brirenex.deliveryservice.item.PackageItem;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/** The mod's items: the delivery parcel, registered at start as {@code deliveryservice:package}. */
public final class DeliveryItems {

    private static Item packageItem;

    private DeliveryItems() {}

    static void register() {
        Identifier id = Identifier.fromNamespaceAndPath(DeliveryServiceMod.MOD_ID, "package");
        // The properties carry the same resource key the item is registered under, and stacksTo(1)
        // keeps each parcel in its own slot.
        packageItem = Registry.register(BuiltInRegistries.ITEM, id,
                new PackageItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)).stacksTo(1)));
    }

    public static Item packageItem() {
        return packageItem;
    }
}
