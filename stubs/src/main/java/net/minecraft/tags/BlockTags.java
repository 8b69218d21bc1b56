// Stand-in for Minecraft 1.21.1 (net.minecraft.tags.BlockTags): the vanilla Block tags the mod checks, filled with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Members are added when this class is first initialized, from the fixed lists below; in the game,
 * tag members come from data packs.
 */
public final class BlockTags {
    public static final TagKey<Block> LOGS = create("logs",
            "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "mangrove_log",
            "cherry_log", "oak_wood", "spruce_wood", "birch_wood", "jungle_wood", "acacia_wood",
            "dark_oak_wood", "mangrove_wood", "cherry_wood", "stripped_oak_log", "stripped_spruce_log",
            "stripped_birch_log", "stripped_jungle_log", "stripped_acacia_log", "stripped_dark_oak_log",
            "stripped_mangrove_log", "stripped_cherry_log", "stripped_oak_wood", "stripped_spruce_wood",
            "stripped_birch_wood", "stripped_jungle_wood", "stripped_acacia_wood", "stripped_dark_oak_wood",
            "stripped_mangrove_wood", "stripped_cherry_wood", "crimson_stem", "warped_stem",
            "stripped_crimson_stem", "stripped_warped_stem", "crimson_hyphae", "warped_hyphae",
            "stripped_crimson_hyphae", "stripped_warped_hyphae");
    public static final TagKey<Block> PLANKS = create("planks",
            "oak_planks", "spruce_planks", "birch_planks", "jungle_planks", "acacia_planks",
            "dark_oak_planks", "mangrove_planks", "cherry_planks", "crimson_planks", "warped_planks",
            "bamboo_planks");
    public static final TagKey<Block> LEAVES = create("leaves",
            "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves",
            "dark_oak_leaves", "mangrove_leaves", "cherry_leaves", "azalea_leaves",
            "flowering_azalea_leaves");
    public static final TagKey<Block> WOODEN_SLABS = create("wooden_slabs",
            "oak_slab", "spruce_slab", "birch_slab", "jungle_slab", "acacia_slab", "dark_oak_slab",
            "mangrove_slab", "cherry_slab", "crimson_slab", "warped_slab", "bamboo_slab");
    public static final TagKey<Block> WOODEN_STAIRS = create("wooden_stairs",
            "oak_stairs", "spruce_stairs", "birch_stairs", "jungle_stairs", "acacia_stairs",
            "dark_oak_stairs", "mangrove_stairs", "cherry_stairs", "crimson_stairs", "warped_stairs",
            "bamboo_stairs");
    public static final TagKey<Block> COAL_ORES = create("coal_ores", "coal_ore", "deepslate_coal_ore");
    public static final TagKey<Block> IRON_ORES = create("iron_ores", "iron_ore", "deepslate_iron_ore");
    public static final TagKey<Block> DIAMOND_ORES = create("diamond_ores", "diamond_ore", "deepslate_diamond_ore");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = create("base_stone_overworld",
            "stone", "granite", "diorite", "andesite", "tuff", "deepslate");
    public static final TagKey<Block> BASE_STONE_NETHER = create("base_stone_nether",
            "netherrack", "basalt", "blackstone");
    public static final TagKey<Block> STONE_ORE_REPLACEABLES = create("stone_ore_replaceables",
            "stone", "granite", "diorite", "andesite");
    public static final TagKey<Block> DEEPSLATE_ORE_REPLACEABLES = create("deepslate_ore_replaceables",
            "deepslate", "tuff");
    /**
     * Far shorter than the game's tag, which also holds slabs, stairs, walls, furnaces and many
     * other stone and metal blocks.
     */
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe",
            "stone", "granite", "diorite", "andesite", "polished_granite", "polished_diorite",
            "polished_andesite", "cobblestone", "mossy_cobblestone", "stone_bricks", "mossy_stone_bricks",
            "cracked_stone_bricks", "chiseled_stone_bricks", "smooth_stone", "prismarine",
            "prismarine_bricks", "dark_prismarine", "deepslate", "cobbled_deepslate", "tuff",
            "deepslate_tiles", "chiseled_deepslate", "polished_deepslate", "blackstone", "basalt",
            "polished_blackstone", "polished_blackstone_bricks", "chiseled_polished_blackstone",
            "gilded_blackstone", "obsidian", "crying_obsidian", "ancient_debris", "netherrack",
            "red_nether_bricks", "nether_bricks", "magma_block", "sandstone", "cut_sandstone",
            "chiseled_sandstone", "smooth_sandstone", "end_stone", "end_stone_bricks", "quartz_block",
            "chiseled_quartz_block", "quartz_pillar", "quartz_bricks", "smooth_quartz", "ice", "packed_ice",
            "blue_ice", "amethyst_block", "iron_block", "gold_block", "diamond_block", "emerald_block",
            "netherite_block", "lapis_block", "copper_block", "coal_block", "redstone_block",
            "enchanting_table", "anvil", "lantern", "hopper", "light_weighted_pressure_plate",
            "nether_gold_ore", "nether_quartz_ore", "white_concrete", "orange_concrete", "magenta_concrete",
            "light_blue_concrete", "yellow_concrete", "lime_concrete", "pink_concrete", "gray_concrete",
            "light_gray_concrete", "cyan_concrete", "purple_concrete", "blue_concrete", "brown_concrete",
            "green_concrete", "red_concrete", "black_concrete", "white_glazed_terracotta",
            "orange_glazed_terracotta", "magenta_glazed_terracotta", "light_blue_glazed_terracotta",
            "yellow_glazed_terracotta", "lime_glazed_terracotta", "pink_glazed_terracotta",
            "gray_glazed_terracotta", "light_gray_glazed_terracotta", "cyan_glazed_terracotta",
            "purple_glazed_terracotta", "blue_glazed_terracotta", "brown_glazed_terracotta",
            "green_glazed_terracotta", "red_glazed_terracotta", "black_glazed_terracotta", "coal_ore",
            "iron_ore", "copper_ore", "gold_ore", "redstone_ore", "emerald_ore", "lapis_ore", "diamond_ore",
            "deepslate_coal_ore", "deepslate_iron_ore", "deepslate_copper_ore", "deepslate_gold_ore",
            "deepslate_redstone_ore", "deepslate_emerald_ore", "deepslate_lapis_ore",
            "deepslate_diamond_ore");
    /**
     * The game's tag holds more, such as doors, fences, signs and bamboo planks; bamboo planks
     * appear in PLANKS above but not in this list.
     */
    public static final TagKey<Block> MINEABLE_WITH_AXE = create("mineable/axe",
            "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "mangrove_log",
            "cherry_log", "oak_planks", "spruce_planks", "birch_planks", "jungle_planks", "acacia_planks",
            "dark_oak_planks", "mangrove_planks", "cherry_planks", "crimson_planks", "warped_planks",
            "oak_slab", "spruce_slab", "birch_slab", "jungle_slab", "acacia_slab", "dark_oak_slab",
            "mangrove_slab", "cherry_slab", "crimson_slab", "warped_slab", "oak_stairs", "spruce_stairs",
            "birch_stairs", "jungle_stairs", "acacia_stairs", "dark_oak_stairs", "mangrove_stairs",
            "cherry_stairs", "crimson_stairs", "warped_stairs", "chest", "crafting_table", "barrel",
            "bookshelf");
    /**
     * Shorter than the game's tag, which also holds blocks such as mud and suspicious sand.
     */
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = create("mineable/shovel",
            "sand", "red_sand", "gravel", "dirt", "coarse_dirt", "rooted_dirt", "dirt_path", "farmland",
            "grass_block", "podzol", "mycelium", "clay", "snow", "snow_block", "soul_sand", "soul_soil",
            "white_concrete_powder", "orange_concrete_powder", "magenta_concrete_powder",
            "light_blue_concrete_powder", "yellow_concrete_powder", "lime_concrete_powder",
            "pink_concrete_powder", "gray_concrete_powder", "light_gray_concrete_powder",
            "cyan_concrete_powder", "purple_concrete_powder", "blue_concrete_powder", "brown_concrete_powder",
            "green_concrete_powder", "red_concrete_powder", "black_concrete_powder");
    /**
     * Shorter than the game's tag, which also holds blocks such as sponge and nether wart block.
     */
    public static final TagKey<Block> MINEABLE_WITH_HOE = create("mineable/hoe",
            "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves",
            "dark_oak_leaves", "mangrove_leaves", "cherry_leaves", "moss_block", "hay_block", "sculk",
            "target");
    public static final TagKey<Block> NEEDS_DIAMOND_TOOL = create("needs_diamond_tool",
            "obsidian", "crying_obsidian", "ancient_debris", "netherite_block", "respawn_anchor");
    public static final TagKey<Block> NEEDS_IRON_TOOL = create("needs_iron_tool",
            "diamond_block", "diamond_ore", "deepslate_diamond_ore", "emerald_block", "emerald_ore",
            "deepslate_emerald_ore", "gold_block", "gold_ore", "deepslate_gold_ore", "raw_gold_block",
            "redstone_ore", "deepslate_redstone_ore");
    /**
     * The game's tag also holds the lightning rod and cut and oxidized copper.
     */
    public static final TagKey<Block> NEEDS_STONE_TOOL = create("needs_stone_tool",
            "iron_block", "iron_ore", "deepslate_iron_ore", "raw_iron_block", "lapis_block", "lapis_ore",
            "deepslate_lapis_ore", "copper_block", "copper_ore", "deepslate_copper_ore", "raw_copper_block");
    public static final TagKey<Block> CLIMBABLE = create("climbable",
            "ladder", "vine", "scaffolding", "weeping_vines", "weeping_vines_plant", "twisting_vines",
            "twisting_vines_plant", "cave_vines", "cave_vines_plant");

    private BlockTags() {
    }

    /**
     * Every member id is added to the block registry's tag under the default namespace; the game's
     * TagKey.create only makes the key.
     */
    private static TagKey<Block> create(String name, String... members) {
        TagKey<Block> tag = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
        Registry<Block> registry = BuiltInRegistries.BLOCK;
        for (String m : members) registry.addToTag(tag, ResourceLocation.withDefaultNamespace(m));
        return tag;
    }
}
