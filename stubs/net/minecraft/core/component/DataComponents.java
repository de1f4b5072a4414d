package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

/**
 * Stand-in for Minecraft's DataComponents: the one component this mod uses, minecraft:custom_data.
 */
public final class DataComponents {

    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>();

    private DataComponents() {
    }
}
