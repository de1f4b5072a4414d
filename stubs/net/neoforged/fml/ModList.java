package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for NeoForge's ModList: the ids of the mods that the loader loaded.
 */
public final class ModList {

    private static final ModList INSTANCE = new ModList();

    final Set<String> mods = new HashSet<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }
}
