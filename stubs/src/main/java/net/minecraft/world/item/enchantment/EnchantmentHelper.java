// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.enchantment.EnchantmentHelper): reads levels and rolls random enchantments.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EnchantmentHelper {
    /** Loading Enchantments registers the enchantments this helper rolls from. */
    private static final Object REGISTERED = Enchantments.PROTECTION;

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    /**
     * Rolls enchantments worth about {@code level} enchanting levels: one plus one per 10 levels, each at a
     * level scaled by {@code level / 30}. A book becomes an enchanted book holding them.
     */
    public static ItemStack enchantItem(RandomSource random, ItemStack stack, int level, RegistryAccess registries,
            Optional<? extends HolderSet<Enchantment>> possible) {
        boolean book = stack.is(Items.BOOK);
        List<Holder<Enchantment>> candidates = new ArrayList<>();
        if (possible.isPresent()) {
            for (Holder<Enchantment> holder : possible.get()) candidates.add(holder);
        } else {
            registries.lookupOrThrow(Registries.ENCHANTMENT).listElements().forEach(candidates::add);
        }
        if (!book) candidates.removeIf(holder -> !holder.value().canEnchant(stack));
        ItemEnchantments.Mutable rolled = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        // Unlike the game, which scales by the item's enchantability, weights each pick by the
        // enchantment's weight and drops enchantments that exclude one already chosen, this stub
        // picks uniformly with no enchantability or exclusion check.
        int count = Math.min(candidates.size(), 1 + random.nextInt(1 + Math.max(0, level) / 10));
        for (int i = 0; i < count; i++) {
            Holder<Enchantment> pick = candidates.remove(random.nextInt(candidates.size()));
            int max = pick.value().getMaxLevel();
            int lvl = Math.max(1, Math.min(max, Math.round(max * Math.min(level, 30) / 30.0F) - random.nextInt(2)));
            rolled.set(pick, lvl);
        }
        ItemStack out = book ? new ItemStack(Items.ENCHANTED_BOOK, stack.getCount()) : stack;
        if (book) {
            out.set(DataComponents.STORED_ENCHANTMENTS, rolled.toImmutable());
        } else {
            ItemEnchantments.Mutable merged = new ItemEnchantments.Mutable(
                    stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
            for (var entry : rolled.toImmutable().entrySet()) merged.upgrade(entry.getKey(), entry.getValue());
            out.set(DataComponents.ENCHANTMENTS, merged.toImmutable());
        }
        return out;
    }
}
