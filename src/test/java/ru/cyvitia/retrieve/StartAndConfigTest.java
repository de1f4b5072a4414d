/*
 * Checks that the mod's common config file is written in the game directory with swapStorageItems
 * = true, and that the mod's data reaches the crystal. It also checks how that option decides who
 * keeps an occupied slot on retrieval. The second test rewrites the file and reloads configs, then
 * restores and reloads it in a finally block, so later tests in the same game see the default
 * again.
 */
package ru.cyvitia.retrieve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.GameSessionListener;

import org.junit.jupiter.api.Test;

class StartAndConfigTest {

    /**
     * Resolved when the class initializes, which needs gameDir, set by GameSessionListener when
     * the test session opens.
     */
    private static final Path FILE = GameSessionListener.gameDir.resolve("config/cyvitia_retrieve_to_slot-common.toml");

    private final Item bread = new Item("bread");
    private final Item dirt = new Item("dirt");

    @Test
    void modStartsWithItsConfigFileWrittenAndItsMixinApplied() throws IOException {
        String config = Files.readString(FILE);
        assertTrue(config.contains("#If target slot is occupied during item retrieval:"));
        assertTrue(config.contains("swapStorageItems = true"));
        assertTrue(Config.SWAP_STORAGE_ITEMS);
        // Even with no drops the crystal carries normal_slots, so the mod adds its data when
        // nothing dropped.
        assertTrue(TestGame.modData(TestGame.store(List.of(), TestGame.player())).contains("normal_slots"));
    }

    @Test
    void swapStorageItemsDecidesWhetherTheStoredItemOrTheOccupantKeepsTheSlot() throws IOException {
        Player player = TestGame.player();
        Inventory inventory = player.getInventory();
        inventory.setItem(5, new ItemStack(bread, 16));
        ItemStack crystal = TestGame.dieAndStore(player);
        // With true, the dirt picked up into slot 5 keeps it and the stored bread goes to the
        // first free main slot, 0.
        inventory.setItem(5, new ItemStack(dirt));
        TestGame.retrieve(crystal, player);
        assertEquals(new ItemStack(dirt), inventory.getItem(5));
        assertEquals(new ItemStack(bread, 16), inventory.getItem(0));

        String original = Files.readString(FILE);
        try {
            // Only this key is written. The original text is read first so that the finally block
            // can put it back.
            Files.writeString(FILE, "swapStorageItems = false\n");
            ModLoader.reloadConfigs();
            assertFalse(Config.SWAP_STORAGE_ITEMS);
            player = TestGame.player();
            inventory = player.getInventory();
            inventory.setItem(5, new ItemStack(bread, 16));
            inventory.setItem(6, new ItemStack(bread, 8));
            crystal = TestGame.dieAndStore(player);
            // One free main slot, 0: the first occupant moves there, the second is dropped.
            for (int slot = 1; slot < 36; slot++) {
                // Each dirt count equals its slot, so the assertions can tell which occupant moved
                // and which was dropped. Slots 5 and 6 are refilled here after die emptied them.
                inventory.setItem(slot, new ItemStack(dirt, slot));
            }
            TestGame.retrieve(crystal, player);
            assertEquals(new ItemStack(bread, 16), inventory.getItem(5));
            assertEquals(new ItemStack(bread, 8), inventory.getItem(6));
            assertEquals(new ItemStack(dirt, 5), inventory.getItem(0));
            assertEquals(List.of(new ItemStack(dirt, 6)), TestGame.dropped(player));
        } finally {
            Files.writeString(FILE, original);
            // Reloading after the restore brings SWAP_STORAGE_ITEMS back to true for the tests
            // that follow.
            ModLoader.reloadConfigs();
        }
    }
}
