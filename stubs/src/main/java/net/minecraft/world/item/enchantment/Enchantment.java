// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.enchantment.Enchantment): a name, a max level and the items it fits.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, int maxLevel, Predicate<Item> supportedItems) {
    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean canEnchant(ItemStack stack) {
        return supportedItems.test(stack.getItem());
    }
}
