// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory.AnvilMenu): repairs and combines items and computes the level cost.
package net.minecraft.world.inventory;

import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class AnvilMenu extends ItemCombinerMenu {
    private final DataSlot cost = DataSlot.standalone();

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId, inventory, access);
    }

    public int getCost() {
        return cost.get();
    }

    /** Fills the result slot from the two inputs: repair with material, combine two items, or apply a book. */
    @Override
    public void createResult() {
        ItemStack left = inputSlots.getItem(0);
        ItemStack right = inputSlots.getItem(1);
        ItemStack result = left.copy();
        int levels = 0;
        if (!left.isEmpty() && !right.isEmpty()) {
            if (result.isDamageableItem() && isRepairMaterial(left.getItem(), right.getItem())) {
                int repair = Math.min(result.getDamageValue(), result.getMaxDamage() / 4);
                for (int used = 0; repair > 0 && used < right.getCount(); used++) {
                    result.setDamageValue(result.getDamageValue() - repair);
                    levels++;
                    repair = Math.min(result.getDamageValue(), result.getMaxDamage() / 4);
                }
            } else {
                boolean book = right.is(Items.ENCHANTED_BOOK);
                if (!book && !right.is(left.getItem())) {
                    result = ItemStack.EMPTY;
                } else {
                    if (!book && result.isDamageableItem()) {
                        int remaining = (left.getMaxDamage() - left.getDamageValue())
                                + (right.getMaxDamage() - right.getDamageValue()) + result.getMaxDamage() * 12 / 100;
                        int damage = Math.max(0, result.getMaxDamage() - remaining);
                        if (damage < left.getDamageValue()) {
                            result.setDamageValue(damage);
                            levels += 2;
                        }
                    }
                    levels += mergeEnchantments(result, right.getOrDefault(
                            book ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY),
                            left.is(Items.ENCHANTED_BOOK));
                }
            }
        }
        // The game also adds the prior-work penalty from the items' repair cost and a renaming
        // fee, and refuses results that cost 40 or more outside creative; this stub has none of
        // these, so the cost is only the repair and enchantment levels.
        if (levels <= 0) result = ItemStack.EMPTY;
        resultSlots.setItem(0, result);
        cost.set(result.isEmpty() ? 0 : levels);
        broadcastChanges();
    }

    /** Adds the enchantments (equal levels go one up, capped at the maximum); returns the level cost. */
    private static int mergeEnchantments(ItemStack result, ItemEnchantments added, boolean intoBook) {
        var type = intoBook ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
        ItemEnchantments.Mutable merged = new ItemEnchantments.Mutable(result.getOrDefault(type, ItemEnchantments.EMPTY));
        int levels = 0;
        for (Map.Entry<Holder<Enchantment>, Integer> entry : added.entrySet()) {
            Enchantment enchantment = entry.getKey().value();
            if (!intoBook && !enchantment.canEnchant(result)) continue;
            int had = merged.getLevel(entry.getKey());
            int level = had == entry.getValue() ? had + 1 : Math.max(had, entry.getValue());
            level = Math.min(level, enchantment.getMaxLevel());
            if (level > had) {
                merged.set(entry.getKey(), level);
                // The game charges the enchantment's anvil cost times the level (halved when it
                // comes from a book) and skips enchantments that conflict with ones already
                // present; here the cost is just the new level, and no conflict check is made.
                levels += level;
            }
        }
        result.set(type, merged.toImmutable());
        return levels;
    }

    /** The material that repairs an item, going by the item's material name. */
    private static boolean isRepairMaterial(Item item, Item material) {
        // The game asks the item for its repair ingredient; this stub goes by the registry path
        // prefix, so items whose names match none of these can't be repaired.
        String path = BuiltInRegistries.ITEM.getKey(item).getPath();
        Item needed = path.startsWith("wooden_") || path.equals("shield") ? Items.OAK_PLANKS
                : path.startsWith("stone_") ? Items.COBBLESTONE
                : path.startsWith("iron_") || path.startsWith("chainmail_") ? Items.IRON_INGOT
                : path.startsWith("golden_") ? Items.GOLD_INGOT
                : path.startsWith("diamond_") ? Items.DIAMOND
                : path.startsWith("netherite_") ? Items.NETHERITE_INGOT
                : path.startsWith("leather_") ? Items.LEATHER
                : path.equals("elytra") ? Items.PHANTOM_MEMBRANE
                : null;
        return needed != null && material == needed;
    }
}
