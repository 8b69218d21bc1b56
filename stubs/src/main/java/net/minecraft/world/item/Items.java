// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.Items): the item constants the mod and the game's data name, registered into BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public class Items {
    private static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    private static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item ANVIL = register("anvil", new BlockItem(Blocks.ANVIL, new Item.Properties()));
    public static final Item APPLE = register("apple", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.3F).build())));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    /**
     * Unlike the game, where these are block items, this and the other block-named entries built
     * as plain Item are not BlockItems here. That covers bell, bookshelf, chain, crafting table,
     * piston, pumpkin, redstone, repeater, sign, skulls, banners and others.
     */
    public static final Item BARREL = register("barrel", new Item(new Item.Properties()));
    public static final Item BARRIER = register("barrier", new BlockItem(Blocks.BARRIER, new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item BEACON = register("beacon", new BlockItem(Blocks.BEACON, new Item.Properties().rarity(Rarity.RARE)));
    public static final Item BELL = register("bell", new Item(new Item.Properties()));
    public static final Item BLAZE_POWDER = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item BLAZE_ROD = register("blaze_rod", new Item(new Item.Properties()));
    public static final Item BLUE_BANNER = register("blue_banner", new Item(new Item.Properties().stacksTo(16)));
    public static final Item BONE = register("bone", new Item(new Item.Properties()));
    /**
     * Unlike the game, these are plain Item here with only the base class's behavior, not their
     * own Item subclasses. That covers bone meal, book, carrot on a stick, compass, ender eye,
     * ender pearl, snowball, potions, shears, shield, trident, elytra, flint and steel, spyglass
     * and name tag.
     */
    public static final Item BONE_MEAL = register("bone_meal", new Item(new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item BOOKSHELF = register("bookshelf", new Item(new Item.Properties()));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item BREAD = register("bread", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6F).build())));
    public static final Item BREWING_STAND = register("brewing_stand", new Item(new Item.Properties()));
    public static final Item BROWN_MUSHROOM = register("brown_mushroom", new Item(new Item.Properties()));
    public static final Item BUNDLE = register("bundle", new Item(new Item.Properties().stacksTo(1)));
    public static final Item CACTUS = register("cactus", new Item(new Item.Properties()));
    public static final Item CAKE = register("cake", new BlockItem(Blocks.CAKE, new Item.Properties().stacksTo(1)));
    public static final Item CARROT = register("carrot", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.6F).build())));
    public static final Item CARROT_ON_A_STICK = register("carrot_on_a_stick", new Item(new Item.Properties().durability(25)));
    public static final Item CARVED_PUMPKIN = register("carved_pumpkin", new Item(new Item.Properties()));
    public static final Item CHAIN = register("chain", new Item(new Item.Properties()));
    public static final Item CHAINMAIL_BOOTS = register("chainmail_boots", new ArmorItem(ArmorItem.Type.BOOTS, new Item.Properties().durability(195).attributes(armor(ArmorItem.Type.BOOTS, 1, 0))));
    public static final Item CHAINMAIL_CHESTPLATE = register("chainmail_chestplate", new ArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(240).attributes(armor(ArmorItem.Type.CHESTPLATE, 5, 0))));
    public static final Item CHAINMAIL_HELMET = register("chainmail_helmet", new ArmorItem(ArmorItem.Type.HELMET, new Item.Properties().durability(165).attributes(armor(ArmorItem.Type.HELMET, 2, 0))));
    public static final Item CHAINMAIL_LEGGINGS = register("chainmail_leggings", new ArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties().durability(225).attributes(armor(ArmorItem.Type.LEGGINGS, 4, 0))));
    public static final Item CHEST = register("chest", new BlockItem(Blocks.CHEST, new Item.Properties()));
    public static final Item CHEST_MINECART = register("chest_minecart", new Item(new Item.Properties().stacksTo(1)));
    public static final Item CHORUS_FRUIT = register("chorus_fruit", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.3F).alwaysEdible().build())));
    public static final Item CLOCK = register("clock", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item COAL_ORE = register("coal_ore", new BlockItem(Blocks.COAL_ORE, new Item.Properties()));
    public static final Item COAST_ARMOR_TRIM_SMITHING_TEMPLATE = register("coast_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item COBBLESTONE = register("cobblestone", new BlockItem(Blocks.COBBLESTONE, new Item.Properties()));
    public static final Item COBWEB = register("cobweb", new BlockItem(Blocks.COBWEB, new Item.Properties()));
    public static final Item COMMAND_BLOCK = register("command_block", new Item(new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item COMPASS = register("compass", new Item(new Item.Properties()));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.8F).build())));
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.8F).build())));
    public static final Item COOKIE = register("cookie", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.1F).build())));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new BlockItem(Blocks.CRACKED_STONE_BRICKS, new Item.Properties()));
    public static final Item CRAFTING_TABLE = register("crafting_table", new Item(new Item.Properties()));
    public static final Item CREEPER_HEAD = register("creeper_head", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item CRIMSON_NYLIUM = register("crimson_nylium", new Item(new Item.Properties()));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(new Item.Properties().durability(465)));
    public static final Item DAYLIGHT_DETECTOR = register("daylight_detector", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item DIAMOND_AXE = register("diamond_axe", new AxeItem(new Item.Properties().durability(1561).attributes(tool(8, -3.0))));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", new ArmorItem(ArmorItem.Type.BOOTS, new Item.Properties().durability(429).attributes(armor(ArmorItem.Type.BOOTS, 3, 2))));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new ArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(528).attributes(armor(ArmorItem.Type.CHESTPLATE, 8, 2))));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", new ArmorItem(ArmorItem.Type.HELMET, new Item.Properties().durability(363).attributes(armor(ArmorItem.Type.HELMET, 3, 2))));
    public static final Item DIAMOND_HOE = register("diamond_hoe", new DiggerItem(new Item.Properties().durability(1561)));
    public static final Item DIAMOND_HORSE_ARMOR = register("diamond_horse_armor", new Item(new Item.Properties().stacksTo(1)));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", new ArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties().durability(495).attributes(armor(ArmorItem.Type.LEGGINGS, 6, 2))));
    public static final Item DIAMOND_ORE = register("diamond_ore", new BlockItem(Blocks.DIAMOND_ORE, new Item.Properties()));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new DiggerItem(new Item.Properties().durability(1561).attributes(tool(4, -2.8))));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", new DiggerItem(new Item.Properties().durability(1561).attributes(tool(4.5, -3.0))));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(new Item.Properties().durability(1561).attributes(tool(6, -2.4))));
    public static final Item DROPPER = register("dropper", new Item(new Item.Properties()));
    public static final Item DUNE_ARMOR_TRIM_SMITHING_TEMPLATE = register("dune_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item ELYTRA = register("elytra", new Item(new Item.Properties().rarity(Rarity.EPIC).durability(432)));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item EMERALD_BLOCK = register("emerald_block", new BlockItem(Blocks.EMERALD_BLOCK, new Item.Properties()));
    /**
     * Unlike the game, which also gives the enchanted book an empty stored_enchantments component
     * and a forced glint, only rarity and stack size are set here.
     */
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new EnchantedBookItem(new Item.Properties().rarity(Rarity.UNCOMMON).stacksTo(1)));
    /**
     * Unlike the game, no food here carries effects. Golden and enchanted golden apples give no
     * regeneration or absorption, and pufferfish and rotten flesh give no poison or hunger.
     */
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(1.2F).alwaysEdible().build()).rarity(Rarity.EPIC)));
    public static final Item ENCHANTING_TABLE = register("enchanting_table", new BlockItem(Blocks.ENCHANTING_TABLE, new Item.Properties()));
    public static final Item ENDER_CHEST = register("ender_chest", new Item(new Item.Properties()));
    public static final Item ENDER_EYE = register("ender_eye", new Item(new Item.Properties()));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item END_STONE = register("end_stone", new BlockItem(Blocks.END_STONE, new Item.Properties()));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item FEATHER = register("feather", new Item(new Item.Properties()));
    public static final Item FILLED_MAP = register("filled_map", new Item(new Item.Properties().stacksTo(1)));
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new Item(new Item.Properties()));
    public static final Item FISHING_ROD = register("fishing_rod", new FishingRodItem(new Item.Properties().durability(64)));
    public static final Item FLINT = register("flint", new Item(new Item.Properties()));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item(new Item.Properties().durability(64)));
    public static final Item GHAST_TEAR = register("ghast_tear", new Item(new Item.Properties()));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item GLISTERING_MELON_SLICE = register("glistering_melon_slice", new Item(new Item.Properties()));
    public static final Item GOAT_HORN = register("goat_horn", new Item(new Item.Properties().stacksTo(1)));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(1.2F).alwaysEdible().build()).rarity(Rarity.RARE)));
    public static final Item GOLDEN_BOOTS = register("golden_boots", new ArmorItem(ArmorItem.Type.BOOTS, new Item.Properties().durability(91).attributes(armor(ArmorItem.Type.BOOTS, 1, 0))));
    public static final Item GOLDEN_CARROT = register("golden_carrot", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(6).saturationModifier(1.2F).build())));
    public static final Item GOLDEN_CHESTPLATE = register("golden_chestplate", new ArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(112).attributes(armor(ArmorItem.Type.CHESTPLATE, 5, 0))));
    public static final Item GOLDEN_HELMET = register("golden_helmet", new ArmorItem(ArmorItem.Type.HELMET, new Item.Properties().durability(77).attributes(armor(ArmorItem.Type.HELMET, 2, 0))));
    public static final Item GOLDEN_HORSE_ARMOR = register("golden_horse_armor", new Item(new Item.Properties().stacksTo(1)));
    public static final Item GOLDEN_LEGGINGS = register("golden_leggings", new ArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties().durability(105).attributes(armor(ArmorItem.Type.LEGGINGS, 3, 0))));
    public static final Item GOLDEN_PICKAXE = register("golden_pickaxe", new DiggerItem(new Item.Properties().durability(32).attributes(tool(1, -2.8))));
    public static final Item GOLDEN_SHOVEL = register("golden_shovel", new DiggerItem(new Item.Properties().durability(32).attributes(tool(1.5, -3.0))));
    public static final Item GOLDEN_SWORD = register("golden_sword", new SwordItem(new Item.Properties().durability(32).attributes(tool(3, -2.4))));
    public static final Item GOLD_BLOCK = register("gold_block", new BlockItem(Blocks.GOLD_BLOCK, new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item GRASS_BLOCK = register("grass_block", new BlockItem(Blocks.GRASS_BLOCK, new Item.Properties()));
    public static final Item GRAVEL = register("gravel", new BlockItem(Blocks.GRAVEL, new Item.Properties()));
    public static final Item GUNPOWDER = register("gunpowder", new Item(new Item.Properties()));
    public static final Item HEART_OF_THE_SEA = register("heart_of_the_sea", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item HOPPER = register("hopper", new BlockItem(Blocks.HOPPER, new Item.Properties()));
    public static final Item ICE = register("ice", new BlockItem(Blocks.ICE, new Item.Properties()));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(new Item.Properties().durability(250).attributes(tool(8, -3.1))));
    public static final Item IRON_BOOTS = register("iron_boots", new ArmorItem(ArmorItem.Type.BOOTS, new Item.Properties().durability(195).attributes(armor(ArmorItem.Type.BOOTS, 2, 0))));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new ArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(240).attributes(armor(ArmorItem.Type.CHESTPLATE, 6, 0))));
    public static final Item IRON_HELMET = register("iron_helmet", new ArmorItem(ArmorItem.Type.HELMET, new Item.Properties().durability(165).attributes(armor(ArmorItem.Type.HELMET, 2, 0))));
    public static final Item IRON_HORSE_ARMOR = register("iron_horse_armor", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item IRON_LEGGINGS = register("iron_leggings", new ArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties().durability(225).attributes(armor(ArmorItem.Type.LEGGINGS, 5, 0))));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new DiggerItem(new Item.Properties().durability(250).attributes(tool(3, -2.8))));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(new Item.Properties().durability(250).attributes(tool(5, -2.4))));
    public static final Item JUKEBOX = register("jukebox", new Item(new Item.Properties()));
    public static final Item KNOWLEDGE_BOOK = register("knowledge_book", new Item(new Item.Properties().stacksTo(1)));
    public static final Item LADDER = register("ladder", new Item(new Item.Properties()));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(new Item.Properties()));
    /**
     * Unlike the game, the lava and water buckets leave no empty bucket as crafting remainder.
     */
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(Fluids.LAVA, new Item.Properties().stacksTo(1)));
    public static final Item LEAD = register("lead", new Item(new Item.Properties()));
    public static final Item LEATHER = register("leather", new Item(new Item.Properties()));
    public static final Item LEATHER_BOOTS = register("leather_boots", new ArmorItem(ArmorItem.Type.BOOTS, new Item.Properties().durability(65).attributes(armor(ArmorItem.Type.BOOTS, 1, 0))));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", new ArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(80).attributes(armor(ArmorItem.Type.CHESTPLATE, 3, 0))));
    public static final Item LEATHER_HELMET = register("leather_helmet", new ArmorItem(ArmorItem.Type.HELMET, new Item.Properties().durability(55).attributes(armor(ArmorItem.Type.HELMET, 1, 0))));
    public static final Item LEATHER_LEGGINGS = register("leather_leggings", new ArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties().durability(75).attributes(armor(ArmorItem.Type.LEGGINGS, 2, 0))));
    public static final Item LEVER = register("lever", new Item(new Item.Properties()));
    public static final Item LIGHTNING_ROD = register("lightning_rod", new Item(new Item.Properties()));
    public static final Item LODESTONE = register("lodestone", new Item(new Item.Properties()));
    public static final Item MAGMA_BLOCK = register("magma_block", new BlockItem(Blocks.MAGMA_BLOCK, new Item.Properties()));
    public static final Item MAP = register("map", new Item(new Item.Properties()));
    public static final Item MELON_SLICE = register("melon_slice", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3F).build())));
    public static final Item MOSSY_COBBLESTONE_WALL = register("mossy_cobblestone_wall", new Item(new Item.Properties()));
    public static final Item MOSS_BLOCK = register("moss_block", new BlockItem(Blocks.MOSS_BLOCK, new Item.Properties()));
    public static final Item MUSIC_DISC_BLOCKS = register("music_disc_blocks", new Item(new Item.Properties().rarity(Rarity.RARE).stacksTo(1)));
    public static final Item MUSIC_DISC_CAT = register("music_disc_cat", new Item(new Item.Properties().rarity(Rarity.RARE).stacksTo(1)));
    public static final Item MUSIC_DISC_CHIRP = register("music_disc_chirp", new Item(new Item.Properties().rarity(Rarity.RARE).stacksTo(1)));
    public static final Item MUSIC_DISC_MALL = register("music_disc_mall", new Item(new Item.Properties().rarity(Rarity.RARE).stacksTo(1)));
    public static final Item MUSIC_DISC_OTHERSIDE = register("music_disc_otherside", new Item(new Item.Properties().rarity(Rarity.RARE).stacksTo(1)));
    public static final Item MUSIC_DISC_PIGSTEP = register("music_disc_pigstep", new Item(new Item.Properties().rarity(Rarity.RARE).stacksTo(1)));
    public static final Item MUSIC_DISC_RELIC = register("music_disc_relic", new Item(new Item.Properties().rarity(Rarity.RARE).stacksTo(1)));
    public static final Item MUSIC_DISC_STAL = register("music_disc_stal", new Item(new Item.Properties().rarity(Rarity.RARE).stacksTo(1)));
    public static final Item NAME_TAG = register("name_tag", new Item(new Item.Properties()));
    public static final Item NAUTILUS_SHELL = register("nautilus_shell", new Item(new Item.Properties()));
    /**
     * Unlike the game, the netherite items get no fire-resistant property here.
     */
    public static final Item NETHERITE_AXE = register("netherite_axe", new AxeItem(new Item.Properties().durability(2031).attributes(tool(9, -3.0))));
    public static final Item NETHERITE_HELMET = register("netherite_helmet", new ArmorItem(ArmorItem.Type.HELMET, new Item.Properties().durability(407).attributes(armor(ArmorItem.Type.HELMET, 3, 3))));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties()));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new DiggerItem(new Item.Properties().durability(2031).attributes(tool(5, -2.8))));
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item(new Item.Properties()));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new SwordItem(new Item.Properties().durability(2031).attributes(tool(7, -2.4))));
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = register("netherite_upgrade_smithing_template", new Item(new Item.Properties()));
    public static final Item NETHERRACK = register("netherrack", new BlockItem(Blocks.NETHERRACK, new Item.Properties()));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item NETHER_WART = register("nether_wart", new Item(new Item.Properties()));
    public static final Item NOTE_BLOCK = register("note_block", new Item(new Item.Properties()));
    public static final Item OAK_LEAVES = register("oak_leaves", new BlockItem(Blocks.OAK_LEAVES, new Item.Properties()));
    public static final Item OAK_LOG = register("oak_log", new BlockItem(Blocks.OAK_LOG, new Item.Properties()));
    public static final Item OAK_PLANKS = register("oak_planks", new Item(new Item.Properties()));
    public static final Item OAK_SAPLING = register("oak_sapling", new Item(new Item.Properties()));
    public static final Item OAK_SIGN = register("oak_sign", new Item(new Item.Properties().stacksTo(16)));
    public static final Item OBSIDIAN = register("obsidian", new BlockItem(Blocks.OBSIDIAN, new Item.Properties()));
    public static final Item OMINOUS_BOTTLE = register("ominous_bottle", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane", new Item(new Item.Properties()));
    public static final Item PIGLIN_HEAD = register("piglin_head", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item PISTON = register("piston", new Item(new Item.Properties()));
    public static final Item PLAYER_HEAD = register("player_head", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item PORKCHOP = register("porkchop", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3F).build())));
    public static final Item POPPY = register("poppy", new BlockItem(Blocks.POPPY, new Item.Properties()));
    public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1)));
    public static final Item POWDER_SNOW_BUCKET = register("powder_snow_bucket", new Item(new Item.Properties().stacksTo(1)));
    public static final Item PUFFERFISH = register("pufferfish", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.1F).build())));
    public static final Item PUMPKIN = register("pumpkin", new Item(new Item.Properties()));
    public static final Item PUMPKIN_SEEDS = register("pumpkin_seeds", new Item(new Item.Properties()));
    public static final Item PURPUR_BLOCK = register("purpur_block", new Item(new Item.Properties()));
    public static final Item QUARTZ = register("quartz", new Item(new Item.Properties()));
    public static final Item RAW_COPPER = register("raw_copper", new Item(new Item.Properties()));
    public static final Item RABBIT_FOOT = register("rabbit_foot", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = register("raw_gold", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item RECOVERY_COMPASS = register("recovery_compass", new Item(new Item.Properties()));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item REDSTONE_BLOCK = register("redstone_block", new Item(new Item.Properties()));
    public static final Item RED_BED = register("red_bed", new BlockItem(Blocks.RED_BED, new Item.Properties().stacksTo(1)));
    public static final Item RED_DYE = register("red_dye", new Item(new Item.Properties()));
    public static final Item RED_MUSHROOM = register("red_mushroom", new Item(new Item.Properties()));
    public static final Item REPEATER = register("repeater", new Item(new Item.Properties()));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.1F).build())));
    public static final Item SADDLE = register("saddle", new Item(new Item.Properties().stacksTo(1)));
    public static final Item SCAFFOLDING = register("scaffolding", new Item(new Item.Properties()));
    public static final Item SCULK_CATALYST = register("sculk_catalyst", new Item(new Item.Properties()));
    public static final Item SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE = register("sentry_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item SHEARS = register("shears", new Item(new Item.Properties().durability(238)));
    public static final Item SHIELD = register("shield", new Item(new Item.Properties().durability(336)));
    public static final Item SHULKER_BOX = register("shulker_box", new Item(new Item.Properties()));
    public static final Item SKELETON_SKULL = register("skeleton_skull", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item SLIME_BALL = register("slime_ball", new Item(new Item.Properties()));
    public static final Item SNOWBALL = register("snowball", new Item(new Item.Properties().stacksTo(16)));
    public static final Item SPAWNER = register("spawner", new Item(new Item.Properties()));
    public static final Item SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE = register("spire_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item SPLASH_POTION = register("splash_potion", new Item(new Item.Properties().stacksTo(1)));
    public static final Item SPYGLASS = register("spyglass", new Item(new Item.Properties().stacksTo(1)));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item STONE_AXE = register("stone_axe", new AxeItem(new Item.Properties().durability(131).attributes(tool(8, -3.2))));
    public static final Item STONE_SWORD = register("stone_sword", new SwordItem(new Item.Properties().durability(131).attributes(tool(4, -2.4))));
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    public static final Item STRUCTURE_VOID = register("structure_void", new Item(new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item SUGAR = register("sugar", new Item(new Item.Properties()));
    public static final Item SUGAR_CANE = register("sugar_cane", new BlockItem(Blocks.SUGAR_CANE, new Item.Properties()));
    public static final Item SUNFLOWER = register("sunflower", new Item(new Item.Properties()));
    public static final Item TARGET = register("target", new Item(new Item.Properties()));
    public static final Item TNT = register("tnt", new BlockItem(Blocks.TNT, new Item.Properties()));
    /**
     * Unlike the game, the torch is a plain BlockItem here, not one that places the wall torch
     * against a wall face.
     */
    public static final Item TORCH = register("torch", new BlockItem(Blocks.TORCH, new Item.Properties()));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(new Item.Properties().rarity(Rarity.UNCOMMON).stacksTo(1)));
    public static final Item TRIAL_KEY = register("trial_key", new Item(new Item.Properties()));
    /**
     * Unlike the game, which gives the trident 8 attack damage and -2.9 attack speed in the main
     * hand, it gets no attribute modifiers here.
     */
    public static final Item TRIDENT = register("trident", new Item(new Item.Properties().rarity(Rarity.EPIC).durability(250)));
    public static final Item TRIPWIRE_HOOK = register("tripwire_hook", new Item(new Item.Properties()));
    public static final Item TURTLE_HELMET = register("turtle_helmet", new ArmorItem(ArmorItem.Type.HELMET, new Item.Properties().durability(275).attributes(armor(ArmorItem.Type.HELMET, 2, 0))));
    public static final Item VEX_ARMOR_TRIM_SMITHING_TEMPLATE = register("vex_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().stacksTo(1)));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new BlockItem(Blocks.WHEAT, new Item.Properties()));
    public static final Item WHITE_BANNER = register("white_banner", new Item(new Item.Properties().stacksTo(16)));
    public static final Item WHITE_BED = register("white_bed", new BlockItem(Blocks.WHITE_BED, new Item.Properties().stacksTo(1)));
    public static final Item WILD_ARMOR_TRIM_SMITHING_TEMPLATE = register("wild_armor_trim_smithing_template", new Item(new Item.Properties()));
    public static final Item WITHER_ROSE = register("wither_rose", new Item(new Item.Properties()));
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", new DiggerItem(new Item.Properties().durability(59).attributes(tool(1, -2.8))));
    public static final Item WOODEN_SWORD = register("wooden_sword", new SwordItem(new Item.Properties().durability(59).attributes(tool(3, -2.4))));
    public static final Item WRITABLE_BOOK = register("writable_book", new Item(new Item.Properties().stacksTo(1)));
    public static final Item ZOMBIE_HEAD = register("zombie_head", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item ZOMBIE_SPAWN_EGG = register("zombie_spawn_egg", new Item(new Item.Properties()));

    static { // the team wool and glass the mod reaches through Block.asItem get their block items, as every block does in the game
        for (net.minecraft.world.level.block.Block block : new net.minecraft.world.level.block.Block[] {Blocks.RED_WOOL, Blocks.BLUE_WOOL,
                Blocks.LIME_WOOL, Blocks.YELLOW_WOOL, Blocks.CYAN_WOOL, Blocks.WHITE_WOOL, Blocks.PINK_WOOL, Blocks.GRAY_WOOL,
                Blocks.RED_STAINED_GLASS, Blocks.BLUE_STAINED_GLASS, Blocks.LIME_STAINED_GLASS, Blocks.YELLOW_STAINED_GLASS,
                Blocks.CYAN_STAINED_GLASS, Blocks.WHITE_STAINED_GLASS, Blocks.PINK_STAINED_GLASS, Blocks.GRAY_STAINED_GLASS}) {
            register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
        }
    }

    /** Attack damage (added to the base 1) and attack speed (added to the base 4) of a held weapon or tool. */
    private static ItemAttributeModifiers tool(double damage, double speed) {
        return ItemAttributeModifiers.EMPTY
                .withModifierAdded(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, damage,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .withModifierAdded(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, speed,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
    }

    /** Armor points and toughness of a worn piece. */
    private static ItemAttributeModifiers armor(ArmorItem.Type type, double defense, double toughness) {
        EquipmentSlotGroup slot = EquipmentSlotGroup.bySlot(type.getSlot());
        ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + type.name().toLowerCase());
        ItemAttributeModifiers out = ItemAttributeModifiers.EMPTY.withModifierAdded(Attributes.ARMOR,
                new AttributeModifier(id, defense, AttributeModifier.Operation.ADD_VALUE), slot);
        // Unlike the game, which adds a toughness modifier even at 0 and a knockback resistance of
        // 0.1 for netherite, this stops after armor when toughness is 0. It never adds knockback
        // resistance.
        if (toughness <= 0) return out;
        return new ItemAttributeModifiers(List.of(out.modifiers().get(0), new ItemAttributeModifiers.Entry(
                Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, toughness, AttributeModifier.Operation.ADD_VALUE), slot)),
                true);
    }

    private static <T extends Item> T register(String name, T item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
