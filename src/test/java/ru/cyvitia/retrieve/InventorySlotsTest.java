/*
 * Checks how the mod maps main, armor and offhand slots onto a Storage Crystal's drops and puts
 * items back into them. Each test builds a fresh player and lets RetrieveExample.die post the
 * death event and empty the slots into drops, in slot order. It stores those drops with
 * TestGame.store, then either reads normal_slots from the mod's compound in the crystal's custom
 * data or retrieves the crystal and inspects the inventory. normal_slots holds one entry per
 * stored drop, in drop order: the slot the drop came from, or -1.
 */
package ru.cyvitia.retrieve;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import example.RetrieveExample;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.Test;

class InventorySlotsTest {

    private final Item bread = new Item("bread");

    @Test
    void deathSnapshotsMainArmorAndOffhandAndANonPlayerDeathChangesNothing() {
        Player player = TestGame.player();
        // Covers both ends of the main slots (0, 8 as the last hotbar slot, 35), two armor slots
        // (36, 39) and the offhand (40). Because drops come out in slot order, drop i must map
        // back to slots[i].
        int[] slots = {0, 8, 35, 36, 39, 40};
        for (int slot : slots) {
            player.getInventory().setItem(slot, new ItemStack(new Item("item_" + slot)));
        }
        List<ItemEntity> drops = RetrieveExample.die(player);
        // A death of a non-player LivingEntity is posted after the player's, and the expected
        // array shows it must leave the player's recorded slots unchanged.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(new LivingEntity(player.level())));
        assertArrayEquals(slots, TestGame.modData(TestGame.store(drops, player)).getIntArray("normal_slots"));
    }

    @Test
    void storeMapsEachNonEmptyDropInOrderAndKeepsOtherCustomData() {
        Player player = TestGame.player();
        player.getInventory().setItem(3, new ItemStack(bread, 5));
        List<ItemEntity> drops = RetrieveExample.die(player);
        // A drop that no slot held, and an empty one, which takes no index.
        drops.add(0, new ItemEntity(player.level(), 0, 0, 0, new ItemStack(new Item("stick"))));
        drops.add(1, new ItemEntity(player.level(), 0, 0, 0, ItemStack.EMPTY));
        // Storing skips empty stacks, so the crystal holds the stick and then the bread, and [-1,
        // 3] gives the stick no slot and the bread slot 3.
        ItemStack crystal = TestGame.store(drops, player);
        assertArrayEquals(new int[] {-1, 3}, TestGame.modData(crystal).getIntArray("normal_slots"));
        // The owner name that StorageCrystal writes must survive next to the mod's compound in the
        // same custom data.
        assertEquals("Steve", crystal.get(DataComponents.CUSTOM_DATA).copyTag().getString("owner"));
    }

    @Test
    void retrievedItemsReturnToTheirSlotsOnceAndUnmappedOnesAreAdded() {
        Player player = TestGame.player();
        Inventory inventory = player.getInventory();
        // Slots 12 and 30 hold equal stacks of 16 bread, so each must be matched once, to a
        // different slot. Slot 20's 64 bread is kept out of the map and checked separately.
        Map<Integer, ItemStack> slots = Map.of(
                2, new ItemStack(new Item("iron_sword")),
                12, new ItemStack(bread, 16),
                30, new ItemStack(bread, 16),
                38, new ItemStack(new Item("iron_leggings")),
                40, new ItemStack(new Item("shield")));
        slots.forEach(inventory::setItem);
        inventory.setItem(20, new ItemStack(bread, 64));
        List<ItemEntity> drops = RetrieveExample.die(player);
        // The 64 bread come back split: a count that no slot held.
        drops.add(new ItemEntity(player.level(), 0, 0, 0, new ItemStack(bread, 32)));
        // Drops in slot order are sword, bread 16, bread 64, bread 16, leggings and shield, then
        // the added 32 bread. Removing the 64 leaves six stored drops, and the last one is
        // unmapped.
        drops.removeIf(drop -> drop.getItem().getCount() == 64);
        TestGame.retrieve(TestGame.store(drops, player), player);
        slots.forEach((slot, stack) -> assertEquals(stack, inventory.getItem(slot), "slot " + slot));
        // The unmapped 32 bread goes in by plain add, which takes the first free main slot. Slot 0
        // is free because die emptied it and no mapped item returns there.
        assertEquals(new ItemStack(bread, 32), inventory.getItem(0));
        // The snapshot went with that retrieval: the 64 bread of slot 20, never matched, are not found.
        List<ItemEntity> again = List.of(new ItemEntity(player.level(), 0, 0, 0, new ItemStack(bread, 64)));
        assertArrayEquals(new int[] {-1}, TestGame.modData(TestGame.store(again, player)).getIntArray("normal_slots"));

        // A crystal made before the mod, without its data, is retrieved by plain add.
        Player other = TestGame.player();
        other.getInventory().setItem(20, new ItemStack(bread, 64));
        ItemStack crystal = TestGame.dieAndStore(other);
        CompoundTag data = crystal.get(DataComponents.CUSTOM_DATA).copyTag();
        // copyTag gives a copy, so the key is removed from that copy and the tag is then set back
        // onto the crystal.
        data.remove(ELRetrieveToSlot.MOD_ID);
        crystal.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        TestGame.retrieve(crystal, other);
        // Without the mod's compound the bread lands in the first free slot, 0, not its old slot
        // 20.
        assertEquals(new ItemStack(bread, 64), other.getInventory().getItem(0));
    }
}
