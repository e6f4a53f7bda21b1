// Stand-in for Minecraft's structure tags.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public final class StructureTags {
    public static final TagKey<Object> VILLAGE = new TagKey<>(Identifier.withDefaultNamespace("village"));
}
