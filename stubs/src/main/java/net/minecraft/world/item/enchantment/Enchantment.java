// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.enchantment.Enchantment): a name, a max level and the items it fits.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public record Enchantment(Component description, int maxLevel, Predicate<Item> supportedItems) {
    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinLevel() {
        return 1;
    }

    public boolean canEnchant(ItemStack stack) {
        return supportedItems.test(stack.getItem());
    }

    public boolean isSupportedItem(ItemStack stack) {
        return stack.is(Items.BOOK) || stack.is(Items.ENCHANTED_BOOK) || canEnchant(stack);
    }
}
