// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.ItemLike): an item or something that gives one.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
