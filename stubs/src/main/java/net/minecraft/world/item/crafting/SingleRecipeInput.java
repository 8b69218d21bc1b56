// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.SingleRecipeInput): one-stack input.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public record SingleRecipeInput(ItemStack item) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        // Any index returns the item here; the game throws for an index other than 0.
        return item;
    }

    @Override
    public int size() {
        return 1;
    }
}
