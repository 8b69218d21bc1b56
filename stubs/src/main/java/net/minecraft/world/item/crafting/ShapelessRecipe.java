// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.ShapelessRecipe): a crafting recipe in any arrangement.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapelessRecipe(NonNullList<Ingredient> ingredients, ItemStack result) {
        this.ingredients = ingredients;
        this.result = result;
    }

    /** Each ingredient takes one of the grid's stacks, and no stack is left over. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> left = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) if (!input.getItem(i).isEmpty()) left.add(input.getItem(i));
        for (Ingredient ingredient : ingredients) {
            int at = -1;
            // Unlike the game, which searches for a full assignment of stacks to ingredients, this
            // gives each ingredient the first stack it accepts and never backtracks.
            for (int i = 0; i < left.size() && at < 0; i++) if (ingredient.test(left.get(i))) at = i;
            if (at < 0) return false;
            left.remove(at);
        }
        return left.isEmpty();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }
}
