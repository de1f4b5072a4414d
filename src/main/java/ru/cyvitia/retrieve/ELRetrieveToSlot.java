/*
 * Mod entry point that holds the mod id and shared logger and registers Config.SPEC as a common
 * config when NeoForge constructs the mod.
 */
package ru.cyvitia.retrieve;

import com.mojang.logging.LogUtils;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(ELRetrieveToSlot.MOD_ID)
public final class ELRetrieveToSlot {
    public static final String MOD_ID = "cyvitia_retrieve_to_slot";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ELRetrieveToSlot(ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

}
