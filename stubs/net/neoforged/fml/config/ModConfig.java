package net.neoforged.fml.config;

/**
 * Stand-in for NeoForge's ModConfig: the config types; a COMMON config is read on both sides.
 */
public final class ModConfig {

    private ModConfig() {
    }

    public enum Type {
        COMMON
    }
}
