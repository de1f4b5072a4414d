package auviotre.enigmatic.legacy.contents.item.misc;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Enigmatic Legacy's Storage Crystal: on death it stores copies of the player's drops,
 * in their order, in a component of a new crystal, and writes the owner's name into the crystal's
 * custom data; on retrieval it gives each stored stack back through Inventory.add, in the same
 * order, and drops at the position what the inventory did not take.
 */
public class StorageCrystal extends Item {

    public static final StorageCrystal ITEM = new StorageCrystal();
    public static final DataComponentType<List<ItemStack>> STORED_DROPS = new DataComponentType<>();

    private StorageCrystal() {
        super("enigmaticlegacy:storage_crystal");
    }

    public static ItemStack storeDropsOnCrystal(Collection<ItemEntity> drops, Player player, ItemStack soulCrystal) {
        ItemStack crystal = new ItemStack(ITEM);
        crystal.set(STORED_DROPS, drops.stream().map(ItemEntity::getItem).filter(stack -> !stack.isEmpty()).map(ItemStack::copy).toList());
        CompoundTag data = new CompoundTag();
        data.putString("owner", player.getGameProfile().getName());
        crystal.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        return crystal;
    }

    public static void retrieveDropsFromCrystal(ItemStack crystal, Player player, ItemStack retrieveSoul, Vec3 pos) {
        for (ItemStack stack : crystal.getOrDefault(STORED_DROPS, List.<ItemStack>of())) {
            ItemStack copy = stack.copy();
            if (!player.getInventory().add(copy)) {
                player.level().addFreshEntity(new ItemEntity(player.level(), pos.x(), pos.y(), pos.z(), copy));
            }
        }
    }
}
