package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's Entity: a UUID, the level it is in and its position.
 */
public class Entity {

    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = new Vec3(0, 0, 0);

    public Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Vec3 position() {
        return position;
    }

    /**
     * Only stores the position, unlike Minecraft's Entity, which also moves its bounding box.
     */
    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }
}
