/*
 * Checks that items from Curios slots and from cosmetic armor slots are recorded on the crystal
 * and returned to them. Drops come out inventory first, then Curios by slot type, then cosmetic
 * armor, so with an empty main inventory drop_index starts at 0. The tests compare the recorded
 * lists through their string form. They then occupy some of the recorded slots before retrieval to
 * see where the displaced stored items go.
 */
package ru.cyvitia.retrieve;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import lain.mods.cos.impl.ModObjects;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

class ModCompatTest {

    private final Item dirt = new Item("dirt");

    @Test
    void curiosReturnToTheirSlotTypeAndIndexOrToTheInventoryWhenOccupied() {
        Player player = TestGame.player();
        // getCurios maps a slot type to its handler, and the expected string shows ring entries
        // come before necklace ones in drop order.
        Map<String, ICurioStacksHandler> curios = CuriosApi.getCuriosInventory(player).orElseThrow().getCurios();
        IDynamicStackHandler rings = curios.get("ring").getStacks();
        IDynamicStackHandler necklace = curios.get("necklace").getStacks();
        ItemStack ring = new ItemStack(new Item("gold_ring"));
        ItemStack amulet = new ItemStack(new Item("amulet"));
        rings.setStackInSlot(0, ring);
        // Two equal rings in different slots must keep separate indexes, 0 and 1.
        rings.setStackInSlot(1, ring.copy());
        necklace.setStackInSlot(0, amulet);

        ItemStack crystal = TestGame.dieAndStore(player);
        assertEquals(
                "[{drop_index=0, slot_type=ring, slot_index=0}, {drop_index=1, slot_type=ring, slot_index=1}, "
                        + "{drop_index=2, slot_type=necklace, slot_index=0}]",
                TestGame.modData(crystal).getList("curios", Tag.TAG_COMPOUND).toString());
        // With swapStorageItems true, its default, the dirt keeps ring slot 1 and the second ring
        // goes to the first free main slot, 0.
        rings.setStackInSlot(1, new ItemStack(dirt));
        TestGame.retrieve(crystal, player);

        assertEquals(ring, rings.getStackInSlot(0));
        assertEquals(amulet, necklace.getStackInSlot(0));
        assertEquals(new ItemStack(dirt), rings.getStackInSlot(1));
        assertEquals(ring, player.getInventory().getItem(0));
    }

    @Test
    void cosmeticArmorReturnsToItsSlotsOrToTheInventoryOrIsDroppedWhenOccupied() {
        Player player = TestGame.player();
        Inventory inventory = player.getInventory();
        // invMan keeps one cosmetic inventory per UUID, and each TestGame.player has a random one,
        // so this inventory starts empty.
        ModObjects.InventoryCosArmor cosmetic = ModObjects.invMan.getCosArmorInventory(player.getUUID());
        ItemStack boots = new ItemStack(new Item("golden_boots"));
        ItemStack leggings = new ItemStack(new Item("golden_leggings"));
        ItemStack helmet = new ItemStack(new Item("golden_helmet"));
        cosmetic.setStackInSlot(0, boots);
        cosmetic.setStackInSlot(1, leggings);
        cosmetic.setStackInSlot(3, helmet);

        ItemStack crystal = TestGame.dieAndStore(player);
        assertEquals(
                "[{drop_index=0, slot_index=0}, {drop_index=1, slot_index=1}, {drop_index=2, slot_index=3}]",
                TestGame.modData(crystal).getList("cosmetic_armor", Tag.TAG_COMPOUND).toString());
        // Slots 0 and 1 are taken again, and the main inventory has one free slot, 0.
        cosmetic.setStackInSlot(0, new ItemStack(dirt));
        cosmetic.setStackInSlot(1, new ItemStack(dirt));
        for (int slot = 1; slot < 36; slot++) {
            inventory.setItem(slot, new ItemStack(dirt));
        }
        // The helmet's slot 3 is free, so it returns there. The boots find slot 0 occupied and
        // take the one free main slot. The leggings then find neither and are dropped into the
        // level at the player's position.
        TestGame.retrieve(crystal, player);

        assertEquals(helmet, cosmetic.getStackInSlot(3));
        assertEquals(boots, inventory.getItem(0));
        // dropped lists the item entities of this player's own level, which TestGame.player
        // creates fresh, so only the leggings appear.
        assertEquals(List.of(leggings), TestGame.dropped(player));
    }
}
