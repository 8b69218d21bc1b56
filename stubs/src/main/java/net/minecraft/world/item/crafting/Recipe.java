// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.Recipe): a recipe: what it takes and what it makes.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack getResultItem(HolderLookup.Provider registries);

    RecipeType<?> getType();

    /**
     * The game leaves assemble abstract; this stub defaults it to a copy of the result item.
     */
    default ItemStack assemble(T input, HolderLookup.Provider registries) {
        return getResultItem(registries).copy();
    }

    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.create();
    }
}
