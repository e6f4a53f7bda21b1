// Stand-in for Minecraft's registry: values by identifier, both ways.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> ids = new HashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        // A second value under one identifier overwrites the first here; Minecraft rejects
        // duplicates.
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    public Identifier getKey(T value) { return ids.get(value); }

    public T getValue(Identifier id) { return byId.get(id); }

    public Holder<T> getOrThrow(ResourceKey<T> key) {
        T value = byId.get(key.identifier());
        if (value == null) throw new IllegalStateException("Missing key in registry: " + key.identifier());
        return new Holder<>(key, value);
    }
}
