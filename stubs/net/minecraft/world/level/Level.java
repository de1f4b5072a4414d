package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft's Level: it holds the entities added to it, such as dropped items.
 */
public class Level {

    private final List<Entity> entities = new ArrayList<>();

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public List<Entity> getEntities() {
        return entities;
    }
}
