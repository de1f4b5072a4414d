/*
 * Keeps one four-slot cosmetic inventory per player UUID, made on first lookup and never removed.
 */
package lain.mods.cos.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Cosmetic Armor Reworked's ModObjects: invMan gives each player, by UUID, an
 * inventory of 4 cosmetic armor slots.
 */
public final class ModObjects {

    public static final InventoryManager invMan = new InventoryManager();

    private ModObjects() {
    }

    public static final class InventoryManager {

        private final Map<UUID, InventoryCosArmor> inventories = new HashMap<>();

        public InventoryCosArmor getCosArmorInventory(UUID uuid) {
            return inventories.computeIfAbsent(uuid, id -> new InventoryCosArmor());
        }
    }

    public static final class InventoryCosArmor {

        private final NonNullList<ItemStack> stacks = NonNullList.withSize(4, ItemStack.EMPTY);

        public int getSlots() {
            return stacks.size();
        }

        public ItemStack getStackInSlot(int slot) {
            return stacks.get(slot);
        }

        public void setStackInSlot(int slot, ItemStack stack) {
            stacks.set(slot, stack);
        }
    }
}
