// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory.TransientCraftingContainer): a crafting grid that lives only while its menu is open.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class TransientCraftingContainer extends SimpleContainer implements CraftingContainer {
    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) {
        super(width * height);
    }
}
