// Stand-in for Minecraft's NBT compound: named ints, longs, strings, booleans and nested compounds.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.mojang.serialization.Codec;

public final class CompoundTag {
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public CompoundTag encode(CompoundTag value) { return value.copy(); }

        @Override
        public CompoundTag decode(CompoundTag tag) { return tag.copy(); }
    };

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putInt(String key, int value) { values.put(key, value); }
    public void putLong(String key, long value) { values.put(key, value); }
    public void putString(String key, String value) { values.put(key, value); }
    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public void put(String key, CompoundTag value) { values.put(key, value); }

    public boolean contains(String key) { return values.containsKey(key); }
    public Set<String> keySet() { return values.keySet(); }

    /**
     * Only an exact type match is read here: getIntOr on a long or boolean gives the fallback,
     * where Minecraft converts any numeric tag, booleans being stored as bytes.
     */
    public int getIntOr(String key, int fallback) { return values.get(key) instanceof Integer v ? v : fallback; }
    public long getLongOr(String key, long fallback) { return values.get(key) instanceof Long v ? v : fallback; }
    public String getStringOr(String key, String fallback) { return values.get(key) instanceof String v ? v : fallback; }
    public boolean getBooleanOr(String key, boolean fallback) { return values.get(key) instanceof Boolean v ? v : fallback; }
    public CompoundTag getCompoundOrEmpty(String key) { return values.get(key) instanceof CompoundTag v ? v : new CompoundTag(); }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof CompoundTag c ? c.copy() : v));
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag t && values.equals(t.values); }

    @Override
    public int hashCode() { return values.hashCode(); }
}
