/*
 * Builds weighted random loot for event chests in three tiers and writes it into any container.
 * table creates a fresh weighted entry list for the tier each time it is called, and fill picks a
 * random number of stacks from it, each into a random slot. When the economy is enabled in the
 * level, fill also adds ECU coins.
 */
package com.belrovio.coworld.content.events;

import com.belrovio.coworld.content.CoWorldContent;
import com.belrovio.coworld.content.economy.Economy;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/**
 * Weighted loot tables for event chests.
 * Each tier rolls a handful of weighted stacks, plus ECU Coins when the economy is enabled.
 */
public final class EventLoot {

	public enum Tier { SUPPLY, TREASURE, LEGENDARY }

	private EventLoot() {}

	/**
	 * A weighted loot choice; the function builds the stack from the shared random source when the
	 * choice is picked.
	 */
	private record Entry(Function<RandomSource, ItemStack> item, int weight) {}

	private static Entry e(Item item, int min, int max, int weight) {
		// Count is uniform over min..max inclusive: min 3 and max 8 give 3 + nextInt(6), so 3 to
		// 8.
		return new Entry(r -> new ItemStack(item, min + r.nextInt(max - min + 1)), weight);
	}

	private static List<Entry> table(ServerLevel level, Tier tier) {
		List<Entry> list = new ArrayList<>();
		switch (tier) {
			case SUPPLY -> {
				list.add(e(Items.BREAD, 3, 8, 8));
				list.add(e(Items.COOKED_BEEF, 2, 6, 8));
				list.add(e(Items.GOLDEN_CARROT, 2, 5, 5));
				list.add(e(Items.IRON_INGOT, 3, 9, 7));
				list.add(e(Items.GOLD_INGOT, 2, 6, 5));
				list.add(e(Items.ARROW, 8, 24, 5));
				list.add(e(Items.TORCH, 8, 24, 5));
				list.add(e(Items.GOLDEN_APPLE, 1, 2, 3));
				list.add(e(Items.ENDER_PEARL, 1, 3, 3));
				list.add(e(Items.EXPERIENCE_BOTTLE, 3, 8, 4));
				list.add(e(Items.DIAMOND, 1, 2, 2));
				list.add(e(Items.SHIELD, 1, 1, 2));
				list.add(e(Items.IRON_CHESTPLATE, 1, 1, 2));
				// Enchanted books use the level's enchantment registry, so the list depends on the
				// level.
				list.add(new Entry(r -> book(level, r, 2), 3));
				list.add(new Entry(r -> new ItemStack(CoWorldContent.TREASURE_MAP.get()), 2));
			}
			case TREASURE -> {
				list.add(e(Items.GOLD_INGOT, 4, 12, 6));
				list.add(e(Items.DIAMOND, 1, 4, 5));
				list.add(e(Items.EMERALD, 3, 9, 5));
				list.add(e(Items.GOLDEN_APPLE, 1, 3, 4));
				list.add(e(Items.EXPERIENCE_BOTTLE, 6, 16, 4));
				list.add(e(Items.ENDER_PEARL, 2, 4, 3));
				list.add(e(Items.NAME_TAG, 1, 1, 2));
				list.add(e(Items.SADDLE, 1, 1, 2));
				list.add(e(Items.DIAMOND_HORSE_ARMOR, 1, 1, 1));
				list.add(new Entry(r -> book(level, r, 3), 5));
				list.add(e(Items.TOTEM_OF_UNDYING, 1, 1, 1));
			}
			case LEGENDARY -> {
				list.add(e(Items.DIAMOND, 4, 10, 6));
				list.add(e(Items.NETHERITE_SCRAP, 1, 3, 4));
				list.add(e(Items.ENCHANTED_GOLDEN_APPLE, 1, 1, 3));
				list.add(e(Items.TOTEM_OF_UNDYING, 1, 2, 3));
				list.add(e(Items.ELYTRA, 1, 1, 1));
				list.add(e(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE, 1, 1, 2));
				list.add(new Entry(r -> book(level, r, 5), 6));
				list.add(e(Items.EXPERIENCE_BOTTLE, 16, 32, 4));
			}
		}
		return list;
	}

	private static ItemStack book(ServerLevel level, RandomSource random, int maxLevel) {
		HolderLookup.RegistryLookup<Enchantment> registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
		List<Holder.Reference<Enchantment>> all = registry.listElements().toList();
		// Picks any registered enchantment with equal chance, then a level from 1 to maxLevel
		// capped at that enchantment's own maximum.
		Holder<Enchantment> enchantment = all.get(random.nextInt(all.size()));
		int lvl = Math.min(enchantment.value().getMaxLevel(), 1 + random.nextInt(maxLevel));
		return EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantment, lvl));
	}

	/** Fill {@code container} with {@code tier} loot. */
	public static void fill(ServerLevel level, Container container, Tier tier, RandomSource random) {
		List<Entry> list = table(level, tier);
		// SUPPLY weights add up to 64, so a roll lands in one of 64 slots spread by weight.
		int total = list.stream().mapToInt(Entry::weight).sum();
		// Stack counts are SUPPLY 6 to 9, TREASURE 5 to 8 and LEGENDARY 6 to 8.
		int stacks = switch (tier) { case SUPPLY -> 6 + random.nextInt(4); case TREASURE -> 5 + random.nextInt(4); case LEGENDARY -> 6 + random.nextInt(3); };
		for (int s = 0; s < stacks; s++) {
			int roll = random.nextInt(total);
			for (Entry entry : list) {
				// Subtracting weights in order finds the entry: with SUPPLY, a roll of 10 passes
				// bread (8), leaving 2, then goes below zero at cooked beef.
				roll -= entry.weight();
				if (roll < 0) {
					// Slots are picked at random, so a later stack can replace an earlier one in
					// the same slot.
					container.setItem(random.nextInt(container.getContainerSize()), entry.item().apply(random));
					break;
				}
			}
		}
		if (Economy.enabled(level)) {
			// Coins are SUPPLY 10-29, TREASURE 40-99 and LEGENDARY 200-399. They are split into
			// stacks of at most 64 placed in consecutive slots from a random start.
			int coins = switch (tier) { case SUPPLY -> 10 + random.nextInt(20); case TREASURE -> 40 + random.nextInt(60); case LEGENDARY -> 200 + random.nextInt(200); };
			int start = random.nextInt(container.getContainerSize());
			for (int i = 0; coins > 0; i++, coins -= 64) {
				// Slots wrap around the container: 130 coins starting at slot 26 of a 27-slot
				// chest fill slot 26 with 64, slot 0 with 64 and slot 1 with 2.
				container.setItem((start + i) % container.getContainerSize(), new ItemStack(CoWorldContent.ECU_COIN.get(), Math.min(64, coins)));
			}
		}
	}
}
