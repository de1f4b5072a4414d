/*
 * Declares one boolean setting in a NeoForge config spec and copies its value into a static field
 * whenever the config loads or reloads. ELRetrieveToSlot registers SPEC as a common config, and
 * the two mod-bus handlers below refresh the plain field so other code can read it without
 * touching the spec.
 */
package ru.cyvitia.retrieve;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@EventBusSubscriber(modid = ELRetrieveToSlot.MOD_ID, bus = EventBusSubscriber.Bus.MOD)
public final class Config {

    private Config() {
    }

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.BooleanValue SWAP_STORAGE_ITEMS_VALUE = BUILDER
            .comment("""
                    If target slot is occupied during item retrieval:
                    true - put retrieved item into any free slot and keep current item in target slot.
                    false - put retrieved item into target slot and move current item elsewhere.""")
            .define("swapStorageItems", true);

    /**
     * Built after every define call on BUILDER, because static initializers run top to bottom and
     * a value defined after build would not be part of SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Starts as true, matching the define default, until the first Loading event replaces it with
     * the stored value.
     */
    public static boolean SWAP_STORAGE_ITEMS = true;

    @SubscribeEvent
    public static void onLoad(final ModConfigEvent.Loading event) {
        SWAP_STORAGE_ITEMS = SWAP_STORAGE_ITEMS_VALUE.get();
    }

    @SubscribeEvent
    public static void onReload(final ModConfigEvent.Reloading event) {
        SWAP_STORAGE_ITEMS = SWAP_STORAGE_ITEMS_VALUE.get();
    }
}
