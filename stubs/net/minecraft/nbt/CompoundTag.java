package net.minecraft.nbt;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's CompoundTag: named ints, strings, int arrays and nested tags. A missing
 * or other-typed key reads as 0, "", an empty array or an empty tag, as in the game.
 */
public class CompoundTag implements Tag {

    /** Values are Integer, String, Tag, or an immutable List of Integer for an int array. */
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof Tag tag ? tag.copy() : value));
        return copy;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putIntArray(String key, int[] value) {
        values.put(key, Arrays.stream(value).boxed().toList());
    }

    public int getInt(String key) {
        return values.get(key) instanceof Integer value ? value : 0;
    }

    public String getString(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    public int[] getIntArray(String key) {
        return values.get(key) instanceof List<?> list && !(list instanceof ListTag)
                ? list.stream().mapToInt(value -> (Integer) value).toArray()
                : new int[0];
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** An empty list when the key is missing or holds tags of another type. */
    public ListTag getList(String key, int type) {
        return values.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == type)
                ? list
                : new ListTag();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && values.equals(tag.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
