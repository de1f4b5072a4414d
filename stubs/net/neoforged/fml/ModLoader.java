package net.neoforged.fml;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for NeoForge's mod loading, run inside the game by the stand-in loader: it records the
 * loaded mods, constructs the mod, registers its event subscribers and loads its configs from
 * config/ under the game directory.
 */
public final class ModLoader {

    private static ModContainer container;
    private static Path configDir;

    private ModLoader() {
    }

    /** subscribers maps each @EventBusSubscriber class to its bus, GAME or MOD. */
    public static void load(String modId, String modClass, Map<String, String> subscribers, Set<String> mods, Path gameDir)
            throws ReflectiveOperationException, IOException {
        ModList.get().mods.addAll(mods);
        container = new ModContainer(modId);
        configDir = Files.createDirectories(gameDir.resolve("config"));
        Class.forName(modClass).getConstructor(ModContainer.class).newInstance(container);
        for (Map.Entry<String, String> subscriber : subscribers.entrySet()) {
            (subscriber.getValue().equals("MOD") ? container.eventBus : NeoForge.EVENT_BUS).register(Class.forName(subscriber.getKey()));
        }
        loadConfigs(ModConfigEvent.Loading::new);
    }

    /** Reads the config files again, as NeoForge does when one changes, and posts Reloading. */
    public static void reloadConfigs() {
        loadConfigs(ModConfigEvent.Reloading::new);
    }

    private static void loadConfigs(Supplier<ModConfigEvent> event) {
        container.configs.forEach((type, spec) -> {
            spec.load(configDir.resolve(container.modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
            container.eventBus.post(event.get());
        });
    }
}
