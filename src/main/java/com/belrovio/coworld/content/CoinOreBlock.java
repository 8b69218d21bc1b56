/*
 * Defines an ore block whose state holds a level from 1 to 5, and that level scales everything the
 * block yields. getDrops turns the level into a random shard count with a Fortune bonus, or
 * returns the ore item itself, level kept, under Silk Touch. getExpDrop multiplies the base
 * experience by the level, and light maps each state to a brightness.
 */
package com.belrovio.coworld.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * Coin ore. The block state carries an {@link #LEVEL} of 1-5; higher levels drop more
 * {@linkplain CoWorldContent#ECU_SHARD ECU shards}, give more experience and levels 4-5 emit light.
 */
public class CoinOreBlock extends DropExperienceBlock {

    /**
     * Levels run 1 to 5 inclusive; the lvl - 1 indexing into SHARDS and the switch in light both
     * rely on that range.
     */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 5);

    /**
     * Shard-drop range per level (index 0 = level 1 … index 4 = level 5),
     * before the Fortune bonus.
     */
    private static final int[][] SHARDS = {
            {1, 1}, {1, 2}, {2, 3}, {3, 5}, {5, 8}
    };

    public CoinOreBlock(BlockBehaviour.Properties properties) {
        // Base experience is a uniform 2 to 5, which getExpDrop then scales by the level.
        super(UniformInt.of(2, 5), properties);
        // New states start at level 1; a placed Silk Touch item brings back the level it stored
        // instead.
        registerDefaultState(this.stateDefinition.any().setValue(LEVEL, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without registering LEVEL here the state has no such property, and every getValue(LEVEL)
        // below would throw.
        builder.add(LEVEL);
    }

    /** Light emitted at the given ore level (only levels 4 and 5 glow). */
    public static int light(BlockState state) {
        return switch (state.getValue(LEVEL)) {
            case 4 -> 3;
            case 5 -> 7;
            default -> 0;
        };
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // When the loot context has no tool, nothing drops at all, neither shards nor the ore.
        ItemStack tool = params.getOptionalParameter(LootContextParams.TOOL);
        ServerLevel level = params.getLevel();
        List<ItemStack> drops = new ArrayList<>();
        if (tool == null) {
            return drops;
        }
        HolderLookup.RegistryLookup<Enchantment> enchants = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        if (EnchantmentHelper.getItemEnchantmentLevel(enchants.getOrThrow(Enchantments.SILK_TOUCH), tool) > 0) {
            ItemStack ore = new ItemStack(this);
            // The drop carries the broken block's level in its block-state component, so placing
            // the item again gives the same level rather than the default 1.
            ore.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(LEVEL, state.getValue(LEVEL)));
            drops.add(ore);
            return drops;
        }
        int lvl = state.getValue(LEVEL);
        RandomSource random = level.getRandom();
        // Uniform pick inside the level's inclusive range: level 4 gives 3 + nextInt(3), so 3 to 5
        // shards.
        int count = SHARDS[lvl - 1][0] + random.nextInt(SHARDS[lvl - 1][1] - SHARDS[lvl - 1][0] + 1);
        int fortune = EnchantmentHelper.getItemEnchantmentLevel(enchants.getOrThrow(Enchantments.FORTUNE), tool);
        if (fortune > 0) {
            count += random.nextInt(fortune * lvl / 2 + 2);
        }
        drops.add(new ItemStack(CoWorldContent.ECU_SHARD.get(), count));
        return drops;
    }

    @Override
    public int getExpDrop(BlockState state, LevelAccessor level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        // Whatever the superclass yields is multiplied by the level, so a level-5 ore gives five
        // times the level-1 amount.
        return super.getExpDrop(state, level, pos, blockEntity, breaker, tool) * state.getValue(LEVEL);
    }
}
