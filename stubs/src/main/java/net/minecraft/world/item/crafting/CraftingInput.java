// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.CraftingInput): crafting grid contents.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import java.util.List;

/**
 * Unlike Minecraft's, this keeps no grid width or height and is built straight from a list.
 */
public final class CraftingInput implements RecipeInput {
    private final List<ItemStack> items;

    public CraftingInput(List<ItemStack> items) {
        this.items = items;
    }

    @Override
    public ItemStack getItem(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
