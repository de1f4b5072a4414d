package top.theillusivec4.curios.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Stand-in for the Curios API: every player has a curios inventory with the slot types ring (2
 * slots), necklace (1) and belt (1); other entities have none.
 */
public final class CuriosApi {

    private static final Map<UUID, ICuriosItemHandler> INVENTORIES = new HashMap<>();

    private CuriosApi() {
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player)) {
            return Optional.empty();
        }
        return Optional.of(INVENTORIES.computeIfAbsent(entity.getUUID(), uuid -> {
            Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();
            for (String type : List.of("ring", "necklace", "belt")) {
                IDynamicStackHandler stacks = new StackHandler(type.equals("ring") ? 2 : 1);
                curios.put(type, () -> stacks);
            }
            return () -> curios;
        }));
    }

    private static final class StackHandler implements IDynamicStackHandler {

        private final NonNullList<ItemStack> stacks;

        StackHandler(int slots) {
            stacks = NonNullList.withSize(slots, ItemStack.EMPTY);
        }

        @Override
        public int getSlots() {
            return stacks.size();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks.get(slot);
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            stacks.set(slot, stack);
        }
    }
}
