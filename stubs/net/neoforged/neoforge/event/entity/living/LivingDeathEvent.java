package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

/**
 * Stand-in for NeoForge's LivingDeathEvent, posted on the game bus when a living entity dies,
 * before it drops its items.
 */
public class LivingDeathEvent extends Event {

    private final LivingEntity entity;

    public LivingDeathEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
