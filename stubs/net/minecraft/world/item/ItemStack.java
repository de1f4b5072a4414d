/*
 * Keeps an item, a count and a component map; copy shares the component values and returns the
 * shared EMPTY for any empty stack.
 */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;

/**
 * Stand-in for Minecraft's ItemStack: an item, a count and data components. Two stacks are equal
 * when item, components and count are.
 */
public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack(Item item) {
        this(item, 1);
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public int getCount() {
        return count;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value == null ? defaultValue : value;
    }

    public <T> void set(DataComponentType<? super T> type, T value) {
        components.put(type, value);
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.item == second.item && first.components.equals(second.components);
    }

    /**
     * Minecraft's ItemStack keeps Object's identity equals; this stub compares by value, so
     * separate but matching stacks are equal.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack stack && count == stack.count && isSameItemSameComponents(this, stack);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, count, components);
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
