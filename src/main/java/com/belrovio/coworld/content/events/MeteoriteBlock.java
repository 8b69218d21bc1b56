/*
 * Breaking the block gives experience from a fixed range and a drop list built in getDrops:
 * nothing when the loot context has no tool, the block itself under Silk Touch, and otherwise one
 * weighted ore roll plus separate chances of amethyst and, where the economy is enabled for the
 * level, ECU shards.
 */
package com.belrovio.coworld.content.events;

import com.belrovio.coworld.content.CoWorldContent;
import com.belrovio.coworld.content.economy.Economy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * The meteorite: a rock left behind by a meteor impact. Drops a random roll of
 * ores when mined with a tool, or itself when struck with a silk-touch tool.
 */
public class MeteoriteBlock extends DropExperienceBlock {

	public MeteoriteBlock(BlockBehaviour.Properties props) {
		// UniformInt includes both ends, so each break gives 4 to 9 experience.
		super(UniformInt.of(4, 9), props);
	}

	/** Custom drop table keyed on Silk Touch. */
	@Override
	protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
		ItemStack tool = params.getOptionalParameter(LootContextParams.TOOL);
		ServerLevel level = params.getLevel();
		List<ItemStack> drops = new ArrayList<>();
		// With no tool parameter in the loot context, nothing drops.
		if (tool == null) return drops;

		// Silk-touched: the meteorite itself, unchanged.
		HolderLookup.RegistryLookup<Enchantment> enchants = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
		int silk = EnchantmentHelper.getItemEnchantmentLevel(
				enchants.getOrThrow(Enchantments.SILK_TOUCH), tool);
		if (silk > 0) {
			drops.add(new ItemStack(this));
			return drops;
		}

		RandomSource r = level.random;
		// One draw picks the main drop: below 0.03 is a 3% chance of netherite scrap, 0.03 to 0.18
		// is 15% for 1-2 diamonds, 0.18 to 0.45 is 27% for 2-4 gold ingots, and the remaining 55%
		// gives 2-5 iron ingots.
		float p = r.nextFloat();
		if (p < 0.03f) drops.add(new ItemStack(Items.NETHERITE_SCRAP));
		else if (p < 0.18f) drops.add(new ItemStack(Items.DIAMOND, 1 + r.nextInt(2)));
		else if (p < 0.45f) drops.add(new ItemStack(Items.GOLD_INGOT, 2 + r.nextInt(3)));
		else drops.add(new ItemStack(Items.IRON_INGOT, 2 + r.nextInt(4)));
		// Independent 40% chance of 1-3 amethyst shards.
		if (r.nextFloat() < 0.4f) drops.add(new ItemStack(Items.AMETHYST_SHARD, 1 + r.nextInt(3)));
		// The economy check runs first, so no random draw is spent when it is off; otherwise there
		// is a 50% chance of 1-2 shards.
		if (Economy.enabled(level) && r.nextFloat() < 0.5f)
			drops.add(new ItemStack(CoWorldContent.ECU_SHARD.get(), 1 + r.nextInt(2)));
		return drops;
	}
}
