/*
 * Snapshots a player's Cosmetic Armor items, maps later dropped stacks back to the cosmetic slots
 * they came from, and puts retrieved stacks back into those slots, reaching that mod only through
 * reflection. buildDropMappingTag finds nothing unless saveSnapshot ran first for the same player,
 * and tryRestoreCosmeticArmor reads the ListTag that buildDropMappingTag produced, one drop index
 * at a time. clear discards the snapshot afterwards. Snapshots live in a static map keyed by
 * player UUID, and the reflective handles are resolved lazily and cached in static fields shared
 * by every call. Every public method except clear does nothing when the mod is not loaded.
 */
package ru.cyvitia.retrieve.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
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
import net.neoforged.fml.ModList;

import ru.cyvitia.retrieve.ELRetrieveToSlot;

public final class CosmeticArmorCompat {

    private static final String MOD_ID = "cosmeticarmorreworked";

    /**
     * Holds at most one snapshot per player UUID; each saveSnapshot that reaches put replaces the
     * previous list, and clear removes it.
     */
    private static final Map<UUID, List<SavedCosmeticArmorStack>> SAVED_COSMETIC_ARMOR = new HashMap<>();

    /**
     * Keys of each mapping entry, written by buildDropMappingTag and read back by findTarget, so
     * both must keep the same names.
     */
    private static final String TAG_DROP_INDEX = "drop_index";
    private static final String TAG_SLOT_INDEX = "slot_index";

    /**
     * Resolved once by initReflection from the mod's ModObjects class and reused for every
     * inventory lookup.
     */
    private static Class<?> modObjectsClass;
    private static Field invManField;
    private static Method getCosArmorInventoryMethod;

    /**
     * Looked up on the runtime class of the first cosmetic inventory passed to
     * initInventoryMethods, then reused for every later inventory.
     */
    private static Method getSlotsMethod;
    private static Method getStackInSlotMethod;
    private static Method setStackInSlotMethod;

    /**
     * reflectionInitialized is set before the lookup is attempted, so a failed lookup is never
     * retried; reflectionAvailable keeps its outcome.
     */
    private static boolean reflectionInitialized = false;
    private static boolean reflectionAvailable = false;

    private CosmeticArmorCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /**
     * Only non-empty slots are recorded, each paired with its slot index. If the inventory cannot
     * be obtained, the method returns before put, so an earlier snapshot for the player stays in
     * place.
     */
    public static void saveSnapshot(Player player) {
        if (!isLoaded()) {
            return;
        }

        Object cosmeticInventory = getCosmeticInventory(player);
        if (cosmeticInventory == null) {
            return;
        }

        List<SavedCosmeticArmorStack> savedStacks = new ArrayList<>();
        // getSlots yields 0 on any reflective failure, so the loop is skipped and an empty list is
        // stored.
        int slots = getSlots(cosmeticInventory);

        for (int slotIndex = 0; slotIndex < slots; slotIndex++) {
            ItemStack stack = getStackInSlot(cosmeticInventory, slotIndex);

            if (stack == null || stack.isEmpty()) {
                continue;
            }

            // Copied so that later changes to the live slot do not alter the snapshot.
            savedStacks.add(new SavedCosmeticArmorStack(slotIndex, stack.copy()));
        }

        SAVED_COSMETIC_ARMOR.put(player.getUUID(), savedStacks);

        ELRetrieveToSlot.LOGGER.info(
                "Cyvitia Retrieve To Slot: saved {} cosmetic armor stacks for player {}",
                savedStacks.size(),
                player.getGameProfile().getName()
        );
    }

    /**
     * Greedy first-fit matching: each dropped stack, in list order, takes the first unconsumed
     * saved stack with equal count and components. For example, with saved slot 0 and slot 2 each
     * holding one identical helmet and drops [5 dirt, helmet, helmet], drop 1 maps to slot 0 and
     * drop 2 maps to slot 2. Because of the consumed flags and the break, each drop index and each
     * saved slot appears in at most one entry.
     */
    public static ListTag buildDropMappingTag(Player player, List<ItemStack> droppedStacks) {
        ListTag result = new ListTag();

        if (!isLoaded()) {
            return result;
        }

        List<SavedCosmeticArmorStack> savedCosmeticArmor = SAVED_COSMETIC_ARMOR.get(player.getUUID());
        if (savedCosmeticArmor == null || savedCosmeticArmor.isEmpty()) {
            return result;
        }

        // Without these flags, two identical dropped stacks would both map to the same saved slot.
        boolean[] consumedCosmeticArmor = new boolean[savedCosmeticArmor.size()];

        for (int dropIndex = 0; dropIndex < droppedStacks.size(); dropIndex++) {
            ItemStack droppedStack = droppedStacks.get(dropIndex);

            if (droppedStack == null || droppedStack.isEmpty()) {
                continue;
            }

            for (int cosmeticIndex = 0; cosmeticIndex < savedCosmeticArmor.size(); cosmeticIndex++) {
                if (consumedCosmeticArmor[cosmeticIndex]) {
                    continue;
                }

                SavedCosmeticArmorStack savedStack = savedCosmeticArmor.get(cosmeticIndex);

                if (!matches(savedStack.stack(), droppedStack)) {
                    continue;
                }

                CompoundTag entry = new CompoundTag();
                entry.putInt(TAG_DROP_INDEX, dropIndex);
                entry.putInt(TAG_SLOT_INDEX, savedStack.slotIndex());
                result.add(entry);

                consumedCosmeticArmor[cosmeticIndex] = true;

                ELRetrieveToSlot.LOGGER.info(
                        "Cyvitia Retrieve To Slot: mapped drop index {} to Cosmetic Armor slot {}",
                        dropIndex,
                        savedStack.slotIndex()
                );

                break;
            }
        }

        return result;
    }

    /**
     * Returns true when the stack was dealt with: empty, placed in its slot, added to the player
     * inventory, or dropped. Returns false, leaving the stack alone, when the mod is absent, no
     * entry exists for dropIndex, the inventory cannot be obtained, or the recorded slot index is
     * outside the current slot count.
     */
    public static boolean tryRestoreCosmeticArmor(
            Player player,
            int dropIndex,
            ItemStack stack,
            ListTag mappingTag
    ) {
        if (!isLoaded()) {
            return false;
        }

        // An empty stack needs no placement, so it counts as handled.
        if (stack == null || stack.isEmpty()) {
            return true;
        }

        CosmeticArmorTarget target = findTarget(dropIndex, mappingTag);
        if (target == null) {
            return false;
        }

        Object cosmeticInventory = getCosmeticInventory(player);
        if (cosmeticInventory == null) {
            return false;
        }

        int slots = getSlots(cosmeticInventory);

        // The stored index is checked against the live slot count before any write; a failed
        // getSlots gives 0 slots, which rejects every index.
        if (target.slotIndex() < 0 || target.slotIndex() >= slots) {
            return false;
        }

        ItemStack currentStack = getStackInSlot(cosmeticInventory, target.slotIndex());

        // An occupied cosmetic slot is never overwritten; the retrieved stack goes to the main
        // inventory first and is dropped by the player only when Inventory.add returns false.
        if (currentStack != null && !currentStack.isEmpty()) {
            if (player.getInventory().add(stack)) {
                ELRetrieveToSlot.LOGGER.info(
                        "Cyvitia Retrieve To Slot: Cosmetic Armor slot {} was occupied, added {} to inventory",
                        target.slotIndex(),
                        stack
                );

                return true;
            }

            player.drop(stack, false);

            ELRetrieveToSlot.LOGGER.info(
                    "Cyvitia Retrieve To Slot: Cosmetic Armor slot {} was occupied and inventory was full, dropped {}",
                    target.slotIndex(),
                    stack
            );

            return true;
        }

        setStackInSlot(cosmeticInventory, target.slotIndex(), stack);

        ELRetrieveToSlot.LOGGER.info(
                "Cyvitia Retrieve To Slot: restored {} to Cosmetic Armor slot {}",
                stack,
                target.slotIndex()
        );

        return true;
    }

    /**
     * Has no loaded check; removing a UUID that has no snapshot changes nothing.
     */
    public static void clear(Player player) {
        SAVED_COSMETIC_ARMOR.remove(player.getUUID());
    }

    /**
     * Linear scan returning the slot of the first compound entry whose drop index equals
     * dropIndex. Entries that are not compounds are skipped, and null means there is no tag, the
     * tag is empty, or nothing matched.
     */
    private static CosmeticArmorTarget findTarget(int dropIndex, ListTag mappingTag) {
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

            return new CosmeticArmorTarget(
                    entry.getInt(TAG_SLOT_INDEX)
            );
        }

        return null;
    }

    /**
     * Reads the static invMan field on every call instead of caching the manager, then asks it for
     * the inventory of the player's UUID. Any reflective failure is logged and yields null.
     */
    private static Object getCosmeticInventory(Player player) {
        if (!initReflection()) {
            return null;
        }

        try {
            Object inventoryManager = invManField.get(null);

            return getCosArmorInventoryMethod.invoke(
                    inventoryManager,
                    player.getUUID()
            );
        } catch (ReflectiveOperationException exception) {
            ELRetrieveToSlot.LOGGER.error(
                    "Cyvitia Retrieve To Slot: failed to get Cosmetic Armor inventory",
                    exception
            );

            return null;
        }
    }

    /**
     * A reflective failure or a non-Integer result both give 0.
     */
    private static int getSlots(Object cosmeticInventory) {
        if (!initReflection() || !initInventoryMethods(cosmeticInventory)) {
            return 0;
        }

        try {
            Object result = getSlotsMethod.invoke(cosmeticInventory);

            if (result instanceof Integer slots) {
                return slots;
            }

            return 0;
        } catch (ReflectiveOperationException exception) {
            ELRetrieveToSlot.LOGGER.error(
                    "Cyvitia Retrieve To Slot: failed to get Cosmetic Armor slots count",
                    exception
            );

            return 0;
        }
    }

    /**
     * A reflective failure or a non-ItemStack result reads as an empty slot.
     */
    private static ItemStack getStackInSlot(Object cosmeticInventory, int slotIndex) {
        if (!initReflection() || !initInventoryMethods(cosmeticInventory)) {
            return ItemStack.EMPTY;
        }

        try {
            Object result = getStackInSlotMethod.invoke(cosmeticInventory, slotIndex);

            if (result instanceof ItemStack stack) {
                return stack;
            }

            return ItemStack.EMPTY;
        } catch (ReflectiveOperationException exception) {
            ELRetrieveToSlot.LOGGER.error(
                    "Cyvitia Retrieve To Slot: failed to get Cosmetic Armor stack in slot {}",
                    slotIndex,
                    exception
            );

            return ItemStack.EMPTY;
        }
    }

    /**
     * Failures are only logged; nothing tells the caller whether the write happened.
     */
    private static void setStackInSlot(Object cosmeticInventory, int slotIndex, ItemStack stack) {
        if (!initReflection() || !initInventoryMethods(cosmeticInventory)) {
            return;
        }

        try {
            setStackInSlotMethod.invoke(
                    cosmeticInventory,
                    slotIndex,
                    stack
            );
        } catch (ReflectiveOperationException exception) {
            ELRetrieveToSlot.LOGGER.error(
                    "Cyvitia Retrieve To Slot: failed to set Cosmetic Armor stack in slot {}",
                    slotIndex,
                    exception
            );
        }
    }

    /**
     * Loads the ModObjects class by name, reads its public static invMan field, and resolves
     * getCosArmorInventory(UUID) on the runtime class of that manager. Later calls return the
     * cached result without trying again.
     */
    private static boolean initReflection() {
        if (reflectionInitialized) {
            return reflectionAvailable;
        }

        reflectionInitialized = true;

        try {
            modObjectsClass = Class.forName("lain.mods.cos.impl.ModObjects");

            invManField = modObjectsClass.getField("invMan");

            Object inventoryManager = invManField.get(null);

            getCosArmorInventoryMethod = inventoryManager.getClass().getMethod(
                    "getCosArmorInventory",
                    UUID.class
            );

            reflectionAvailable = true;

            ELRetrieveToSlot.LOGGER.info("Cyvitia Retrieve To Slot: Cosmetic Armor reflection initialized");

            return true;
        } catch (ReflectiveOperationException exception) {
            reflectionAvailable = false;

            ELRetrieveToSlot.LOGGER.error(
                    "Cyvitia Retrieve To Slot: Cosmetic Armor reflection initialization failed",
                    exception
            );

            return false;
        }
    }

    /**
     * Returns true at once when all three methods are already cached. If a lookup fails part way,
     * the methods found so far stay set and the lookup runs again on the next call.
     */
    private static boolean initInventoryMethods(Object cosmeticInventory) {
        if (cosmeticInventory == null) {
            return false;
        }

        // A partial earlier lookup leaves at least one handle null, so it does not pass this
        // shortcut.
        if (getSlotsMethod != null
                && getStackInSlotMethod != null
                && setStackInSlotMethod != null) {
            return true;
        }

        try {
            Class<?> inventoryClass = cosmeticInventory.getClass();

            getSlotsMethod = inventoryClass.getMethod("getSlots");

            getStackInSlotMethod = inventoryClass.getMethod(
                    "getStackInSlot",
                    int.class
            );

            setStackInSlotMethod = inventoryClass.getMethod(
                    "setStackInSlot",
                    int.class,
                    ItemStack.class
            );

            return true;
        } catch (ReflectiveOperationException exception) {
            ELRetrieveToSlot.LOGGER.error(
                    "Cyvitia Retrieve To Slot: failed to initialize Cosmetic Armor inventory methods",
                    exception
            );

            return false;
        }
    }

    /**
     * Two stacks match only when both are non-empty, have the same count, and have the same item
     * and data components; one helmet and an otherwise identical helmet with different components
     * do not match. The identity check lets a stack match itself.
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
     * A snapshot entry: the cosmetic slot index and a copy of the stack it held.
     */
    private record SavedCosmeticArmorStack(int slotIndex, ItemStack stack) {
    }

    /**
     * Slot index read back from a mapping entry for one drop index.
     */
    private record CosmeticArmorTarget(int slotIndex) {
    }
}
