/*
 * Wraps the crystal calls with an empty soul crystal and the player's position, and reads back the
 * mod's compound and the dropped items.
 */
package ru.cyvitia.retrieve;

import java.util.List;
import java.util.UUID;

import auviotre.enigmatic.legacy.contents.item.misc.StorageCrystal;
import com.mojang.authlib.GameProfile;
import example.RetrieveExample;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The host's steps that the tests take, and what the mod left on a crystal or in the level.
 */
final class TestGame {

    private TestGame() {
    }

    /**
     * Each player gets a fresh Level and a random UUID, so dropped items and the cosmetic
     * inventory in the shared ModObjects.invMan do not carry over between tests.
     */
    static Player player() {
        return new Player(new Level(), new GameProfile(UUID.randomUUID(), "Steve"));
    }

    static ItemStack store(List<ItemEntity> drops, Player player) {
        return StorageCrystal.storeDropsOnCrystal(drops, player, ItemStack.EMPTY);
    }

    static ItemStack dieAndStore(Player player) {
        return store(RetrieveExample.die(player), player);
    }

    static void retrieve(ItemStack crystal, Player player) {
        StorageCrystal.retrieveDropsFromCrystal(crystal, player, ItemStack.EMPTY, player.position());
    }

    static CompoundTag modData(ItemStack crystal) {
        // A crystal without the mod's key gives an empty CompoundTag, whose normal_slots then
        // reads as an empty array.
        return crystal.get(DataComponents.CUSTOM_DATA).copyTag().getCompound(ELRetrieveToSlot.MOD_ID);
    }

    static List<ItemStack> dropped(Player player) {
        // Every entity in the level is cast to ItemEntity, so any other kind would throw
        // ClassCastException.
        return player.level().getEntities().stream().map(entity -> ((ItemEntity) entity).getItem()).toList();
    }
}
