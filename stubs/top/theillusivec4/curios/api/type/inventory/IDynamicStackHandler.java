package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Curios' IDynamicStackHandler: numbered slots that each hold a stack.
 */
public interface IDynamicStackHandler {

    int getSlots();

    ItemStack getStackInSlot(int slot);

    void setStackInSlot(int slot, ItemStack stack);
}
