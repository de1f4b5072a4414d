package example;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import auviotre.enigmatic.legacy.contents.item.misc.StorageCrystal;
import com.mojang.authlib.GameProfile;
import lain.mods.cos.impl.ModObjects;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * The example, run inside the stand-in game once the mod is loaded: a player dies, the drops go on
 * a Storage Crystal, another item is picked up into an emptied slot, and the crystal is retrieved.
 * It plays the host's part only; where each item lands is the mod's doing.
 */
public final class RetrieveExample {

    private RetrieveExample() {
    }

    public static void main(String[] args) {
        Level level = new Level();
        Player player = new Player(level, new GameProfile(UUID.randomUUID(), "Steve"));
        Inventory inventory = player.getInventory();
        inventory.setItem(0, new ItemStack(new Item("iron_sword")));
        inventory.setItem(5, new ItemStack(new Item("bread"), 16));
        inventory.setItem(20, new ItemStack(new Item("cobblestone"), 64));
        inventory.setItem(39, new ItemStack(new Item("iron_helmet")));
        inventory.setItem(40, new ItemStack(new Item("shield")));
        Item ring = new Item("gold_ring");
        IDynamicStackHandler rings = CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().get("ring").getStacks();
        rings.setStackInSlot(0, new ItemStack(ring));
        rings.setStackInSlot(1, new ItemStack(ring));
        ModObjects.invMan.getCosArmorInventory(player.getUUID()).setStackInSlot(3, new ItemStack(new Item("golden_helmet")));
        print("Before death:", player);

        ItemStack crystal = StorageCrystal.storeDropsOnCrystal(die(player), player, ItemStack.EMPTY);
        System.out.println("Crystal's custom data: " + crystal.get(DataComponents.CUSTOM_DATA).tag());
        inventory.setItem(5, new ItemStack(new Item("dirt"), 3));
        System.out.println("Picked up 3 dirt into slot 5 (with swapStorageItems = true it stays there).");
        StorageCrystal.retrieveDropsFromCrystal(crystal, player, ItemStack.EMPTY, player.position());

        print("After retrieval:", player);
        System.out.println("Dropped: " + level.getEntities().stream().map(entity -> ((ItemEntity) entity).getItem()).toList());
    }

    /**
     * The game's part of a death: LivingDeathEvent on the game bus, then each stack leaves the
     * inventory, the Curios slots and the cosmetic armor slots, in that order, as an item entity.
     */
    public static List<ItemEntity> die(Player player) {
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(player));
        List<ItemEntity> drops = new ArrayList<>();
        for (Slot slot : slots(player)) {
            if (!slot.stack().get().isEmpty()) {
                drops.add(new ItemEntity(player.level(), 0, 0, 0, slot.stack().get()));
                slot.setter().accept(ItemStack.EMPTY);
            }
        }
        return drops;
    }

    private static void print(String title, Player player) {
        System.out.println(title);
        for (Slot slot : slots(player)) {
            if (!slot.stack().get().isEmpty()) {
                System.out.println("  " + slot.name() + ": " + slot.stack().get());
            }
        }
    }

    /** The player's slots: inventory 0-40, Curios as "ring[1]", and cosmetic armor as "cosmetic[3]" when that mod is loaded. */
    private static List<Slot> slots(Player player) {
        List<Slot> slots = new ArrayList<>();
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            int slot = i;
            slots.add(new Slot("slot " + slot, () -> inventory.getItem(slot), stack -> inventory.setItem(slot, stack)));
        }
        CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().forEach((type, handler) -> {
            IDynamicStackHandler stacks = handler.getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                int slot = i;
                slots.add(new Slot(type + "[" + slot + "]", () -> stacks.getStackInSlot(slot), stack -> stacks.setStackInSlot(slot, stack)));
            }
        });
        if (ModList.get().isLoaded("cosmeticarmorreworked")) {
            ModObjects.InventoryCosArmor cosmetic = ModObjects.invMan.getCosArmorInventory(player.getUUID());
            for (int i = 0; i < cosmetic.getSlots(); i++) {
                int slot = i;
                slots.add(new Slot("cosmetic[" + slot + "]", () -> cosmetic.getStackInSlot(slot), stack -> cosmetic.setStackInSlot(slot, stack)));
            }
        }
        return slots;
    }

    private record Slot(String name, Supplier<ItemStack> stack, Consumer<ItemStack> setter) {
    }
}
