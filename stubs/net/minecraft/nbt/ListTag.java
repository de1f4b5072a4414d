package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Stand-in for Minecraft's ListTag: a list of tags.
 */
public class ListTag extends ArrayList<Tag> implements Tag {

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        forEach(tag -> copy.add(tag.copy()));
        return copy;
    }
}
