package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's player Inventory: 36 main slots (0-8 the hotbar), then 4 armor slots
 * (36-39) and the offhand (40), in that order.
 */
public class Inventory {

    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);

    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> compartment : compartments) {
            if (slot < compartment.size()) {
                return compartment.get(slot);
            }
            slot -= compartment.size();
        }
        return ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> compartment : compartments) {
            if (slot < compartment.size()) {
                compartment.set(slot, stack);
                return;
            }
            slot -= compartment.size();
        }
    }

    /** Puts the stack into the first free main slot; false when there is none. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < items.size(); slot++) {
            if (items.get(slot).isEmpty()) {
                items.set(slot, stack);
                return true;
            }
        }
        return false;
    }
}
