/*
 * Hooks the crystal item's store and retrieve methods so that stored items go back to the slots
 * they held before death. On store, each dropped stack is matched against the death snapshot, and
 * the slot indexes, together with the Curios and cosmetic armor mappings, are written into one
 * compound in the returned crystal's custom data. On retrieve, the head hook sets a per-player
 * counter to 0. Each Inventory.add call in the method is replaced by a placement that uses the
 * counter as the position in those stored arrays. The return hook then removes the counter and
 * clears the snapshot. The counter assumes add is called once per non-empty stack, in the same
 * order the drops were stored.
 */
package ru.cyvitia.retrieve.mixins;

import auviotre.enigmatic.legacy.contents.item.misc.StorageCrystal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.cyvitia.retrieve.Config;
import ru.cyvitia.retrieve.ELRetrieveToSlot;
import ru.cyvitia.retrieve.compat.CosmeticArmorCompat;
import ru.cyvitia.retrieve.compat.CuriosCompat;
import ru.cyvitia.retrieve.events.InventorySnapshotManager;

@SuppressWarnings("removal")
@Mixin(
        value = StorageCrystal.class,
        remap = false
)
public abstract class MixinStorageCrystal {
	
	
	/**
	 * Key under which this mod's compound sits in the crystal's custom data, so that other keys
	 * there are kept.
	 */
	@Unique
	private static final String PRTS_ROOT_TAG =
			"cyvitia_retrieve_to_slot";
	
	@Unique
	private static final String PRTS_NORMAL_SLOTS_TAG =
			"normal_slots";
	
	@Unique
	private static final String PRTS_CURIOS_TAG =
			"curios";
	
	@Unique
	private static final String PRTS_COSMETIC_ARMOR_TAG =
			"cosmetic_armor";
	
	/**
	 * Position of the next stack being retrieved, per Player. It is set at the start of retrieval
	 * and removed at its end.
	 */
	@Unique
	private static final Map<Player, Integer>
			PRTS_RETRIEVE_INDEX =
			new HashMap<>();
	
	
	/**
	 * Runs after the crystal is built and edits the returned stack. A null or empty result means
	 * nothing was stored, and it is left untouched.
	 */
	@Inject(
			method = "storeDropsOnCrystal",
			at = @At("RETURN"),
			cancellable = true,
			remap = false
	)
	private static void prts$onStoreDropsOnCrystal(
			final Collection drops,
			final Player player,
			final ItemStack soulCrystal,
			final CallbackInfoReturnable<ItemStack> cir
	) {
		final ItemStack crystal =
				cir.getReturnValue();
		
		if (
				crystal == null
						|| crystal.isEmpty()
		) {
			return;
		}
		
		// Index i in this list is the index the retrieve redirect later counts to. Empty stacks
		// are skipped both here and there, which keeps the two in step.
		final List<ItemStack> droppedStacks =
				prts$extractDroppedStacks(drops);
		
		final int[] originalSlots =
				new int[droppedStacks.size()];
		
		for (
				int i = 0;
				i < droppedStacks.size();
				i++
		) {
			final ItemStack storedStack =
					droppedStacks.get(i);
			
			// Each call uses up one snapshot entry, so two identical stacks get two different
			// slots. -1 is stored when nothing matches.
			final int originalSlot =
					InventorySnapshotManager
							.findAndConsumeOriginalSlot(
									player,
									storedStack
							);
			
			originalSlots[i] =
					originalSlot;
			
			ELRetrieveToSlot.LOGGER.info(
					"Cyvitia Retrieve To Slot: " +
							"stored stack {} from original slot {}",
					storedStack,
					originalSlot
			);
		}
		
		// Adds to any compound the crystal already has instead of replacing it.
		final CompoundTag root =
				prts$getRootTag(crystal);
		
		root.putIntArray(
				PRTS_NORMAL_SLOTS_TAG,
				originalSlots
		);
		
		root.put(
				PRTS_CURIOS_TAG,
				CuriosCompat.buildDropMappingTag(
						player,
						droppedStacks
				)
		);
		root.put(
				PRTS_COSMETIC_ARMOR_TAG,
				CosmeticArmorCompat.buildDropMappingTag(
						player,
						droppedStacks
				)
		);
		
		prts$setRootTag(
				crystal,
				root
		);
		
		cir.setReturnValue(crystal);
	}
	
	
	@Inject(
			method = "retrieveDropsFromCrystal",
			at = @At("HEAD"),
			remap = false
	)
	private static void prts$onRetrieveHead(
			final ItemStack crystal,
			final Player player,
			final ItemStack retrieveSoul,
			final Vec3 pos,
			final CallbackInfo ci
	) {
		// Each retrieval starts indexing at the first stored stack.
		PRTS_RETRIEVE_INDEX.put(
				player,
				0
		);
	}
	
	
	@Inject(
			method = "retrieveDropsFromCrystal",
			at = @At("RETURN"),
			remap = false
	)
	private static void prts$onRetrieveReturn(
			final ItemStack crystal,
			final Player player,
			final ItemStack retrieveSoul,
			final Vec3 pos,
			final CallbackInfo ci
	) {
		PRTS_RETRIEVE_INDEX.remove(
				player
		);
		
		// Retrieval reads its slot data from the crystal's tag, so the death snapshot is no longer
		// needed.
		InventorySnapshotManager.clear(
				player
		);
	}
	
	
	/**
	 * Replaces every Inventory.add call inside retrieveDropsFromCrystal. The arguments after the
	 * stack are the target method's own parameters, passed on to the redirect.
	 */
	@Redirect(
			method = "retrieveDropsFromCrystal",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/world/entity/player/" +
							"Inventory;add(" +
							"Lnet/minecraft/world/item/ItemStack;" +
							")Z",
					remap = true
			),
			remap = false
	)
	private static boolean prts$redirectInventoryAdd(
			final Inventory inventory,
			final ItemStack stack,
			final ItemStack crystal,
			final Player player,
			final ItemStack retrieveSoul,
			final Vec3 pos
	) {
		if (
				stack == null
						|| stack.isEmpty()
		) {
			// Reports an empty stack as added without moving the counter.
			return true;
		}
		
		final int currentIndex =
				PRTS_RETRIEVE_INDEX.getOrDefault(
						player,
						0
				);
		
		// Raised before any restore attempt, so a stack placed by Curios or cosmetic armor still
		// uses up its index.
		PRTS_RETRIEVE_INDEX.put(
				player,
				currentIndex + 1
		);
		
		final CompoundTag root =
				prts$getRootTag(crystal);
		
		final int[] originalSlots =
				root.getIntArray(
						PRTS_NORMAL_SLOTS_TAG
				);
		final ListTag curiosMapping =
				root.getList(
						PRTS_CURIOS_TAG,
						Tag.TAG_COMPOUND
				);
		// Curios is tried first, then cosmetic armor, then the normal slot. The first that
		// succeeds ends the call.
		if (
				CuriosCompat.tryRestoreCurio(
						player,
						currentIndex,
						stack,
						curiosMapping
				)
		) {
			return true;
		}
		final ListTag cosmeticArmorMapping =
				root.getList(
						PRTS_COSMETIC_ARMOR_TAG,
						Tag.TAG_COMPOUND
				);
		if (
				CosmeticArmorCompat.tryRestoreCosmeticArmor(
						player,
						currentIndex,
						stack,
						cosmeticArmorMapping
				)
		) {
			return true;
		}
		
		// A missing tag reads as an empty array and falls through to plain add. Example: index 2
		// with slots {5, -1, 12} puts the stack in slot 12, while index 1 reads -1, fails the
		// range check and falls through to add.
		if (
				currentIndex >= 0
						&& currentIndex < originalSlots.length
		) {
			final int originalSlot =
					originalSlots[currentIndex];
			
			if (
					originalSlot >= 0
							&& originalSlot
							< inventory.getContainerSize()
			) {
				final ItemStack itemCurrentlyInOriginalSlot =
						inventory.getItem(originalSlot);
				
				if (
						itemCurrentlyInOriginalSlot.isEmpty()
				) {
					inventory.setItem(
							originalSlot,
							stack
					);
					
					return true;
				}
				
				// If the flag is true and the slot is taken, control falls through to plain add
				// and the occupant stays. If it is false, the stored item takes the slot and the
				// occupant is moved elsewhere.
				if (
						!Config.SWAP_STORAGE_ITEMS
				) {
					inventory.setItem(
							originalSlot,
							stack
					);
					
					if (
							!inventory.add(
									itemCurrentlyInOriginalSlot
							)
					) {
						// The displaced item is dropped only when the inventory has no room for
						// it.
						player.drop(
								itemCurrentlyInOriginalSlot,
								false
						);
					}
					
					return true;
				}
			}
		}
		
		return inventory.add(stack);
	}
	
	
	/**
	 * Only ItemEntity drops are read. The stacks are those the entities hold, not copies.
	 */
	@Unique
	private static List<ItemStack>
			prts$extractDroppedStacks(
			final Collection drops
	) {
		final List<ItemStack> result =
				new ArrayList<>();
		
		for (final Object drop : drops) {
			if (
					drop instanceof final ItemEntity itemEntity
			) {
				final ItemStack stack =
						itemEntity.getItem();
				
				if (stack.isEmpty()) {
					continue;
				}
				
				result.add(stack);
			}
		}
		
		return result;
	}
	
	
	/**
	 * copyTag gives a copy, so changes to the returned compound persist only after prts$setRootTag
	 * writes them back.
	 */
	@Unique
	private static CompoundTag prts$getRootTag(
			final ItemStack stack
	) {
		final CompoundTag customData =
				stack.getOrDefault(
						DataComponents.CUSTOM_DATA,
						CustomData.EMPTY
				).copyTag();
		
		if (
				!customData.contains(PRTS_ROOT_TAG)
		) {
			return new CompoundTag();
		}
		
		return customData.getCompound(
				PRTS_ROOT_TAG
		);
	}
	
	
	/**
	 * Builds a new CustomData from a copy of the existing one, so keys other than the mod's are
	 * kept.
	 */
	@Unique
	private static void prts$setRootTag(
			final ItemStack stack,
			final CompoundTag root
	) {
		final CompoundTag customData =
				stack.getOrDefault(
						DataComponents.CUSTOM_DATA,
						CustomData.EMPTY
				).copyTag();
		
		customData.put(
				PRTS_ROOT_TAG,
				root
		);
		
		stack.set(
				DataComponents.CUSTOM_DATA,
				CustomData.of(
						customData
				)
		);
	}
	
	
}
