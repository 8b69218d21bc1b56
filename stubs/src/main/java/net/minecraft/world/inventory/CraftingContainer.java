// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory.CraftingContainer): the grid of a crafting menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public interface CraftingContainer extends Container {
}
