// Stand-in for Minecraft's data-driven registries; only the enchantment registry, filled from Enchantments.
package net.minecraft.core;

import java.lang.reflect.Field;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public final class RegistryAccess {
    private final Registry<Enchantment> enchantments = new Registry<>();

    @SuppressWarnings("unchecked")
    public RegistryAccess() {
        try {
            for (Field f : Enchantments.class.getFields()) {
                Registry.register(enchantments, ((ResourceKey<Enchantment>) f.get(null)).identifier(), new Enchantment());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        // Only the enchantment registry exists here; every other key throws, while Minecraft
        // serves all its registries.
        if (!key.equals(Registries.ENCHANTMENT)) throw new IllegalStateException("Missing registry: " + key.identifier());
        return (Registry<T>) enchantments;
    }
}
