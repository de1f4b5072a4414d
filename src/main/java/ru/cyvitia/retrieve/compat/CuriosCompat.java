/*
 * Records a player's equipped Curios items by slot type and index, maps later dropped stacks back
 * to those slots, and restores retrieved stacks into them through the Curios API. saveSnapshot
 * must run for the player before buildDropMappingTag, whose ListTag links drop indexes to a slot
 * type and index; tryRestoreCurio reads that tag for one drop at a time, and clear removes the
 * stored snapshot. The only state shared across calls is the static snapshot map keyed by player
 * UUID.
 */
package ru.cyvitia.retrieve.compat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import ru.cyvitia.retrieve.ELRetrieveToSlot;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosCompat {

    /**
     * One snapshot list per player UUID, replaced on every saveSnapshot and removed by clear.
     */
    private static final Map<UUID, List<SavedCurioStack>> SAVED_CURIOS = new HashMap<>();

    /**
     * Mapping-entry keys shared by buildDropMappingTag and findTarget.
     */
    private static final String TAG_DROP_INDEX = "drop_index";
    private static final String TAG_SLOT_TYPE = "slot_type";
    private static final String TAG_SLOT_INDEX = "slot_index";

    private CuriosCompat() {
    }

    /**
     * If the player has no Curios inventory, ifPresent skips the body, yet the empty list still
     * replaces any earlier snapshot.
     */
    public static void saveSnapshot(Player player) {
        List<SavedCurioStack> savedStacks = new ArrayList<>();

        CuriosApi.getCuriosInventory(player).ifPresent(curiosInventory -> {
            // Keys are slot type identifiers, each with its own handler whose stacks are indexed
            // from 0.
            Map<String, ICurioStacksHandler> curios = curiosInventory.getCurios();

            for (Map.Entry<String, ICurioStacksHandler> entry : curios.entrySet()) {
                String slotType = entry.getKey();
                ICurioStacksHandler stacksHandler = entry.getValue();
                IDynamicStackHandler stacks = stacksHandler.getStacks();

                for (int slotIndex = 0; slotIndex < stacks.getSlots(); slotIndex++) {
                    ItemStack stack = stacks.getStackInSlot(slotIndex);

                    if (stack.isEmpty()) {
                        continue;
                    }

                    // Copied so that later edits to the equipped stack do not change the snapshot.
                    savedStacks.add(new SavedCurioStack(slotType, slotIndex, stack.copy()));
                }
            }
        });

        SAVED_CURIOS.put(player.getUUID(), savedStacks);

        ELRetrieveToSlot.LOGGER.info(
                "Cyvitia Retrieve To Slot: saved {} curios stacks for player {}",
                savedStacks.size(),
                player.getGameProfile().getName()
        );
    }

    /**
     * Each non-empty dropped stack, in list order, takes the first unconsumed saved curio with
     * equal count and components. For example, with two identical rings saved at ring[0] and
     * ring[1] and drops [ring, sword, ring], drop 0 maps to ring[0] and drop 2 maps to ring[1].
     * Each drop index and each saved slot appears at most once.
     */
    public static ListTag buildDropMappingTag(Player player, List<ItemStack> droppedStacks) {
        List<SavedCurioStack> savedCurios = SAVED_CURIOS.get(player.getUUID());

        ListTag result = new ListTag();

        if (savedCurios == null || savedCurios.isEmpty()) {
            return result;
        }

        // Stops two identical drops from being mapped to the same saved slot.
        boolean[] consumedCurios = new boolean[savedCurios.size()];

        for (int dropIndex = 0; dropIndex < droppedStacks.size(); dropIndex++) {
            ItemStack droppedStack = droppedStacks.get(dropIndex);

            if (droppedStack.isEmpty()) {
                continue;
            }

            for (int curioIndex = 0; curioIndex < savedCurios.size(); curioIndex++) {
                if (consumedCurios[curioIndex]) {
                    continue;
                }

                SavedCurioStack savedCurio = savedCurios.get(curioIndex);

                if (!matches(savedCurio.stack(), droppedStack)) {
                    continue;
                }

                CompoundTag entry = new CompoundTag();
                entry.putInt(TAG_DROP_INDEX, dropIndex);
                entry.putString(TAG_SLOT_TYPE, savedCurio.slotType());
                entry.putInt(TAG_SLOT_INDEX, savedCurio.slotIndex());
                result.add(entry);

                consumedCurios[curioIndex] = true;

                ELRetrieveToSlot.LOGGER.info(
                        "Cyvitia Retrieve To Slot: mapped drop index {} to Curios slot {}[{}]",
                        dropIndex,
                        savedCurio.slotType(),
                        savedCurio.slotIndex()
                );

                break;
            }
        }

        return result;
    }

    /**
     * Returns true when the stack is empty, was placed in its recorded empty slot, or
     * Inventory.add accepted it because the slot was occupied. Returns false when there is no
     * mapping entry, no Curios inventory, an unknown slot type, an index outside the handler's
     * slot count, or an occupied slot with Inventory.add returning false.
     */
    public static boolean tryRestoreCurio(
            Player player,
            int dropIndex,
            ItemStack stack,
            ListTag mappingTag
    ) {
        if (stack == null || stack.isEmpty()) {
            return true;
        }

        CurioTarget target = findTarget(dropIndex, mappingTag);
        if (target == null) {
            return false;
        }

        // A one-element array because the lambda below can only capture effectively final locals.
        final boolean[] restored = {false};

        CuriosApi.getCuriosInventory(player).ifPresent(curiosInventory -> {
            Map<String, ICurioStacksHandler> curios = curiosInventory.getCurios();

            // The recorded slot type may not exist in the player's current curios map.
            ICurioStacksHandler stacksHandler = curios.get(target.slotType());
            if (stacksHandler == null) {
                return;
            }

            IDynamicStackHandler stacks = stacksHandler.getStacks();

            if (target.slotIndex() < 0 || target.slotIndex() >= stacks.getSlots()) {
                return;
            }

            ItemStack currentStack = stacks.getStackInSlot(target.slotIndex());

            // Only an empty slot is written; an occupied slot keeps its item.
            if (currentStack.isEmpty()) {
                stacks.setStackInSlot(target.slotIndex(), stack);
                restored[0] = true;

                ELRetrieveToSlot.LOGGER.info(
                        "Cyvitia Retrieve To Slot: restored {} to Curios slot {}[{}]",
                        stack,
                        target.slotType(),
                        target.slotIndex()
                );

                return;
            }

            if (player.getInventory().add(stack)) {
                restored[0] = true;

                ELRetrieveToSlot.LOGGER.info(
                        "Cyvitia Retrieve To Slot: Curios slot {}[{}] was occupied, added {} to inventory",
                        target.slotType(),
                        target.slotIndex(),
                        stack
                );

                return;
            }
        });

        return restored[0];
    }

    public static void clear(Player player) {
        SAVED_CURIOS.remove(player.getUUID());
    }

    /**
     * Returns the target of the first compound entry with this drop index. A blank or missing slot
     * type on that entry ends the search with null instead of looking at later entries.
     */
    private static CurioTarget findTarget(int dropIndex, ListTag mappingTag) {
        if (mappingTag == null || mappingTag.isEmpty()) {
            return null;
        }

        for (int i = 0; i < mappingTag.size(); i++) {
            Tag rawTag = mappingTag.get(i);

            if (!(rawTag instanceof CompoundTag entry)) {
                continue;
            }

            if (entry.getInt(TAG_DROP_INDEX) != dropIndex) {
                continue;
            }

            String slotType = entry.getString(TAG_SLOT_TYPE);
            int slotIndex = entry.getInt(TAG_SLOT_INDEX);

            if (slotType == null || slotType.isBlank()) {
                return null;
            }

            return new CurioTarget(slotType, slotIndex);
        }

        return null;
    }

    /**
     * Non-empty stacks with equal counts and the same item and components match; a stack always
     * matches itself.
     */
    private static boolean matches(ItemStack first, ItemStack second) {
        if (first == second) {
            return true;
        }

        if (first.isEmpty() || second.isEmpty()) {
            return false;
        }

        if (first.getCount() != second.getCount()) {
            return false;
        }

        return ItemStack.isSameItemSameComponents(first, second);
    }

    /**
     * Snapshot entry: the slot type, the index within it, and a copy of the stack.
     */
    private record SavedCurioStack(String slotType, int slotIndex, ItemStack stack) {
    }

    private record CurioTarget(String slotType, int slotIndex) {
    }
}
