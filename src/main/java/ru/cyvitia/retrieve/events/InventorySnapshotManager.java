/*
 * Takes a copy of a player's main, armor and offhand item lists when the player dies, stored per
 * UUID, and asks the Curios and cosmetic armor compat classes to take their own snapshots.
 * findAndConsumeOriginalSlot later walks that copy to turn a dropped stack back into a flat slot
 * index, blanking each matched entry so equal drops map to different slots. clear removes the copy
 * and the compat snapshots. A later death replaces any snapshot still held, and the one static map
 * is shared by all players.
 */
package ru.cyvitia.retrieve.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import ru.cyvitia.retrieve.ELRetrieveToSlot;
import ru.cyvitia.retrieve.compat.CosmeticArmorCompat;
import ru.cyvitia.retrieve.compat.CuriosCompat;

@EventBusSubscriber(
        modid = ELRetrieveToSlot.MOD_ID,
        bus = EventBusSubscriber.Bus.GAME
)
public final class InventorySnapshotManager {
	
	
	/**
	 * Keyed by UUID, not by the Player object, so any Player with the same UUID reads the same
	 * snapshot. Each value holds the main, armor and offhand lists in that order.
	 */
	private static final Map<UUID, List<NonNullList<ItemStack>>> SAVED_INVENTORIES =
			new HashMap<>();
	
	
	private InventorySnapshotManager() {
	}
	
	
	@SubscribeEvent
	public static void onPlayerDeath(
			final LivingDeathEvent event
	) {
		if (
				event.getEntity()
						instanceof final Player player
		) {
			saveInventorySnapshot(player);
		}
	}
	
	
	public static void saveInventorySnapshot(
			final Player player
	) {
		final Inventory inventory =
				player.getInventory();
		
		// Each stack is copied, so later changes to the live inventory leave the snapshot as it
		// was at death. The list order fixes slot numbering: main slots first, then armor, then
		// offhand.
		final List<NonNullList<ItemStack>> compartments =
				List.of(
						copyItems(inventory.items),
						copyItems(inventory.armor),
						copyItems(inventory.offhand)
				);
		
		SAVED_INVENTORIES.put(
				player.getUUID(),
				compartments
		);
		CuriosCompat.saveSnapshot(player);
		CosmeticArmorCompat.saveSnapshot(player);
		
		ELRetrieveToSlot.LOGGER.info(
				"Cyvitia Retrieve To Slot: " +
						"saved inventory snapshot for player {}",
				player.getGameProfile().getName()
		);
	}
	
	
	/**
	 * Returns the flat index of the first non-empty snapshot entry equal to targetStack in item,
	 * components and count, or -1. With vanilla sizes of 36 main and 4 armor slots, a match in the
	 * second armor entry returns 36 + 1 = 37.
	 */
	public static int findAndConsumeOriginalSlot(
			final Player player,
			final ItemStack targetStack
	) {
		if (
				targetStack == null
						|| targetStack.isEmpty()
		) {
			return -1;
		}
		
		// With no snapshot, the empty default skips both loops and the method returns -1.
		final List<NonNullList<ItemStack>> compartments =
				SAVED_INVENTORIES.getOrDefault(
						player.getUUID(),
						new ArrayList<>()
				);
		
		// Starts at -1 and is raised before each use, so the first slot is 0. Empty entries are
		// counted too, so indexes stay lined up with the compartments.
		int globalSlot = -1;
		
		for (
				final NonNullList<ItemStack> compartment
				: compartments
		) {
			for (
					int slot = 0;
					slot < compartment.size();
					slot++
			) {
				globalSlot++;
				
				final ItemStack savedStack =
						compartment.get(slot);
				
				if (
						savedStack.isEmpty()
				) {
					continue;
				}
				
				if (
						matches(
								savedStack,
								targetStack
						)
				) {
					// Blanking the entry stops a second identical drop from claiming the same
					// slot.
					compartment.set(
							slot,
							ItemStack.EMPTY
					);
					return globalSlot;
				}
			}
		}
		
		return -1;
	}
	
	
	public static void clear(
			final Player player
	) {
		SAVED_INVENTORIES.remove(
				player.getUUID()
		);
		CuriosCompat.clear(player);
		CosmeticArmorCompat.clear(player);
	}
	
	
	private static NonNullList<ItemStack> copyItems(
			final NonNullList<ItemStack> original
	) {
		final NonNullList<ItemStack> copy =
				NonNullList.withSize(
						original.size(),
						ItemStack.EMPTY
				);
		
		for (
				int i = 0;
				i < original.size();
				i++
		) {
			copy.set(
					i,
					original.get(i).copy()
			);
		}
		
		return copy;
	}
	
	
	/**
	 * Count must match as well, so a stack that was split or merged after the snapshot finds no
	 * slot.
	 */
	private static boolean matches(
			final ItemStack first,
			final ItemStack second
	) {
		if (first == second) {
			return true;
		}
		
		if (
				first.isEmpty()
						|| second.isEmpty()
		) {
			return false;
		}
		
		if (
				first.getCount()
						!= second.getCount()
		) {
			return false;
		}
		
		return ItemStack.isSameItemSameComponents(
				first,
				second
		);
	}
	
	
}
