package ru.cyvitia.retrieve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lain.mods.cos.impl.ModObjects;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

/**
 * Run by its own Surefire execution, in a game started without cosmeticarmorreworked.
 */
class WithoutCosmeticArmorTest {

    @Test
    void withoutTheModItsSlotsAreLeftAloneAndEveryItemIsRetrieved() {
        assertFalse(ModList.get().isLoaded("cosmeticarmorreworked"));
        Player player = TestGame.player();
        // Its classes are still there, holding a helmet like the one worn in armor slot 39.
        ItemStack helmet = new ItemStack(new Item("iron_helmet"));
        ModObjects.invMan.getCosArmorInventory(player.getUUID()).setStackInSlot(3, helmet);
        player.getInventory().setItem(39, helmet);

        ItemStack crystal = TestGame.dieAndStore(player);
        assertTrue(TestGame.modData(crystal).getList("cosmetic_armor", Tag.TAG_COMPOUND).isEmpty());
        TestGame.retrieve(crystal, player);

        assertEquals(helmet, player.getInventory().getItem(39));
        assertEquals(helmet, ModObjects.invMan.getCosArmorInventory(player.getUUID()).getStackInSlot(3));
    }
}
