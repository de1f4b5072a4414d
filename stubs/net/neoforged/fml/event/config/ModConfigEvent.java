package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;

/**
 * Stand-in for NeoForge's ModConfigEvent, posted on the mod bus when the mod's config file has been
 * read: Loading the first time, Reloading after that.
 */
public abstract class ModConfigEvent extends Event {

    public static class Loading extends ModConfigEvent {
    }

    public static class Reloading extends ModConfigEvent {
    }
}
