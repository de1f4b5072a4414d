package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's Player: a profile, whose id is the player's UUID, and an inventory.
 */
public class Player extends LivingEntity {

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();

    public Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Throws the stack out into the level at the player's position. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        ItemEntity entity = new ItemEntity(level(), position().x(), position().y(), position().z(), stack);
        level().addFreshEntity(entity);
        return entity;
    }
}
