package net.minecraft.nbt;

/**
 * Stand-in for Minecraft's NBT Tag: the list and compound tags that can be nested, by their ids.
 */
public interface Tag {

    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;

    byte getId();

    Tag copy();
}
