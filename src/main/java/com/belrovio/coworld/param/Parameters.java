/*
 * Builds the mod's fixed catalogue of world parameters when the class is initialized, and answers
 * lookups over it. Each constant comes from a Builder made by on, soon or mod. build() rejects a
 * repeated id, stores the new WorldParameter in ALL in declaration order, and parks any declared
 * conflicts in CONFLICTS; some constants then attach a GameRuleHooks hook to the finished
 * parameter. Once every constant exists, the static block checks each conflict target and records
 * the pair in both directions on the parameters. all, in and get only read ALL, and calling
 * bootstrap forces the whole initialization because any static method call initializes the class.
 */
package com.belrovio.coworld.param;

import com.belrovio.coworld.CoWorld;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.neoforged.fml.ModList;

/**
 * Every world parameter the mod ships, as named constants.
 */
public final class Parameters {

    /**
     * Holds every built parameter, keyed by its coworld id; LinkedHashMap keeps declaration order,
     * which all() and in() return. It and CONFLICTS must stay declared above the constants: static
     * initializers run top to bottom, so every build() call needs both maps already created.
     */
    private static final Map<ResourceLocation, WorldParameter> ALL = new LinkedHashMap<>();

    /** Conflicts declared by each builder, made symmetric once every parameter exists. */
    private static final Map<ResourceLocation, Set<ResourceLocation>> CONFLICTS = new LinkedHashMap<>();

    /**
     * No instances; everything here is static.
     */
    private Parameters() {
    }

    // ── health & survival ──────────────────────────────────────────────────────

    public static final WorldParameter NO_NATURAL_REGEN = on("no_natural_regen", ParamCategory.HEALTH,
            () -> Items.GLISTERING_MELON_SLICE)
            .conflicts("slow_regen")
            .build()
            .hook(GameRuleHooks.flag(GameRules.RULE_NATURAL_REGENERATION, false));
    /**
     * A slider from min 10 to max 90, step 10, default 50, unit percent, which gives nine
     * positions 10, 20 … 90. NO_NATURAL_REGEN above names slow_regen as a conflict before
     * slow_regen is built; this works because targets are only looked up in the static block after
     * all constants exist.
     */
    public static final WorldParameter SLOW_REGEN = on("slow_regen", ParamCategory.HEALTH,
            () -> Items.GHAST_TEAR)
            .setting(10, 90, 10, 50, "percent").build();
    /**
     * The conflict with fast_hunger is declared only here; the static block also adds no_hunger to
     * fast_hunger's set.
     */
    public static final WorldParameter NO_HUNGER = on("no_hunger", ParamCategory.HEALTH,
            () -> Items.COOKED_BEEF)
            .conflicts("fast_hunger")
            .build();
    public static final WorldParameter FAST_HUNGER = on("fast_hunger", ParamCategory.HEALTH,
            () -> Items.ROTTEN_FLESH)
            .setting(150, 500, 50, 200, "percent").build();
    /**
     * Hearts from 1 to 30 in steps of 1, starting at 10.
     */
    public static final WorldParameter MAX_HEARTS = on("max_hearts", ParamCategory.HEALTH,
            () -> Items.RED_DYE)
            .setting(1, 30, 1, 10, "hearts").build();
    public static final WorldParameter HEART_PER_ADVANCEMENT = on("heart_per_advancement", ParamCategory.HEALTH,
            () -> Items.ENCHANTED_GOLDEN_APPLE)
            .build();
    public static final WorldParameter HEART_LOST_ON_DEATH = on("heart_lost_on_death", ParamCategory.HEALTH,
            () -> Items.WITHER_ROSE)
            .setting(1, 10, 1, 3, "hearts").build();
    public static final WorldParameter HARDCORE = on("hardcore", ParamCategory.HEALTH,
            () -> Items.SKELETON_SKULL)
            .build();
    /**
     * The parameter is built first and hook is then called on the finished WorldParameter with the
     * keepInventory rule and true; what hook returns is what the constant holds. Its conflict with
     * grave is declared only on this side.
     */
    public static final WorldParameter KEEP_INVENTORY = on("keep_inventory", ParamCategory.HEALTH,
            () -> Items.CHEST)
            .conflicts("grave")
            .build()
            .hook(GameRuleHooks.flag(GameRules.RULE_KEEPINVENTORY, true));
    public static final WorldParameter GRAVE = on("grave", ParamCategory.HEALTH,
            () -> Items.MOSSY_COBBLESTONE_WALL)
            .build();
    public static final WorldParameter NO_FALL_DAMAGE = on("no_fall_damage", ParamCategory.HEALTH,
            () -> Items.FEATHER)
            .build()
            .hook(GameRuleHooks.flag(GameRules.RULE_FALL_DAMAGE, false));
    /**
     * From 25 to 400 percent in steps of 25, starting at 200, which gives sixteen positions.
     */
    public static final WorldParameter DAMAGE_MULTIPLIER = on("damage_multiplier", ParamCategory.HEALTH,
            () -> Items.IRON_SWORD)
            .setting(25, 400, 25, 200, "percent").build();

    // ── environment & world setup ──────────────────────────────────────────────

    public static final WorldParameter ETERNAL_DAY = on("eternal_day", ParamCategory.ENVIRONMENT,
            () -> Items.SUNFLOWER)
            .conflicts("eternal_night", "day_length")
            .build()
            .hook(GameRuleHooks.frozenTime(6000L));
    /**
     * Names only day_length, yet eternal_day still ends up in this set because ETERNAL_DAY names
     * eternal_night and the static block mirrors every pair.
     */
    public static final WorldParameter ETERNAL_NIGHT = on("eternal_night", ParamCategory.ENVIRONMENT,
            () -> Items.ENDER_EYE)
            .conflicts("day_length")
            .build()
            .hook(GameRuleHooks.frozenTime(18000L));
    /**
     * Minutes from 2 to 120, step 1, default 40. It declares no conflicts of its own, but after
     * the static block it conflicts with both eternal_day and eternal_night.
     */
    public static final WorldParameter DAY_LENGTH = on("day_length", ParamCategory.ENVIRONMENT,
            () -> Items.CLOCK)
            .setting(2, 120, 1, 40, "minutes").build()

            .hook(GameRuleHooks.dayLength());
    /**
     * Names acid_rain; ACID_RAIN, built next, declares nothing but receives no_weather through the
     * mirroring.
     */
    public static final WorldParameter NO_WEATHER = on("no_weather", ParamCategory.ENVIRONMENT,
            () -> Items.LIGHTNING_ROD)
            .conflicts("acid_rain")
            .build()

            .hook(GameRuleHooks.noWeather());
    public static final WorldParameter ACID_RAIN = on("acid_rain", ParamCategory.ENVIRONMENT,
            () -> Items.SLIME_BALL)
            .build();
    /**
     * setting and conflicts can be chained in any order before build(). The slider here runs 100
     * to 10000 blocks in steps of 100 from 2000, and growing_border, declared just below, becomes
     * a two-way conflict.
     */
    public static final WorldParameter FIXED_BORDER = on("fixed_border", ParamCategory.ENVIRONMENT,
            () -> Items.BARRIER)
            .setting(100, 10000, 100, 2000, "blocks").conflicts("growing_border").build()
            .hook(GameRuleHooks.fixedBorder());
    public static final WorldParameter GROWING_BORDER = on("growing_border", ParamCategory.ENVIRONMENT,
            () -> Items.SCAFFOLDING)
            .setting(10, 500, 10, 100, "blocks_per_day").build()
            .hook(GameRuleHooks.growingBorder());
    public static final WorldParameter NO_NETHER = on("no_nether", ParamCategory.ENVIRONMENT,
            () -> Items.NETHERRACK)
            .build();
    public static final WorldParameter NO_END = on("no_end", ParamCategory.ENVIRONMENT,
            () -> Items.END_STONE)
            .build();
    public static final WorldParameter SEASONS = on("seasons", ParamCategory.ENVIRONMENT,
            () -> Items.PUMPKIN)
            .setting(1, 30, 1, 7, "days").build();
    public static final WorldParameter TEMPERATURE = on("temperature", ParamCategory.ENVIRONMENT,
            () -> Items.POWDER_SNOW_BUCKET)
            .build();
    /**
     * The order of this list fixes the choice index, so index 0 is plains and index 19 is
     * mushroom_fields; reordering or inserting entries changes which biome a given index names.
     */
    public static final List<String> SINGLE_BIOMES = List.of(
            "plains", "sunflower_plains", "meadow", "forest", "flower_forest",
            "birch_forest", "dark_forest", "cherry_grove", "taiga", "snowy_taiga",
            "snowy_plains", "ice_spikes", "desert", "savanna", "badlands",
            "jungle", "bamboo_jungle", "swamp", "mangrove_swamp", "mushroom_fields");

    /**
     * Each path becomes a key such as biome.minecraft.plains, and choices() turns the twenty keys
     * into a slider from 0 to 19 starting at 0. creationOnly sets the flag passed to
     * WorldParameter.
     */
    public static final WorldParameter SINGLE_BIOME = on("single_biome", ParamCategory.ENVIRONMENT,
            () -> Items.OAK_SAPLING)
            .choices(SINGLE_BIOMES.stream().map(b -> "biome.minecraft." + b).toList())
            .creationOnly().build();

    // ── creatures ──────────────────────────────────────────────────────────────

    public static final WorldParameter NO_HOSTILE_MOBS = on("no_hostile_mobs", ParamCategory.CREATURES,
            () -> Items.SHIELD)
            .conflicts("stronger_mobs", "more_mobs", "blood_moon", "elite_mobs", "invasions")
            .build();
    /**
     * 125 to 400 percent in steps of 25, default 150, which gives twelve positions.
     * NO_HOSTILE_MOBS names this id, so mirroring adds no_hostile_mobs here, and to more_mobs,
     * blood_moon, elite_mobs and invasions as well.
     */
    public static final WorldParameter STRONGER_MOBS = on("stronger_mobs", ParamCategory.CREATURES,
            () -> Items.ZOMBIE_HEAD)
            .setting(125, 400, 25, 150, "percent").build();
    public static final WorldParameter MORE_MOBS = on("more_mobs", ParamCategory.CREATURES,
            () -> Items.ZOMBIE_SPAWN_EGG)
            .setting(150, 400, 50, 200, "percent").build();
    /**
     * Paired with the mob griefing game rule and the value false through GameRuleHooks.flag, like
     * the other flag hooks in this class.
     */
    public static final WorldParameter MOBS_NO_GRIEF = on("mobs_no_grief", ParamCategory.CREATURES,
            () -> Items.CREEPER_HEAD)
            .build()
            .hook(GameRuleHooks.flag(GameRules.RULE_MOBGRIEFING, false));
    public static final WorldParameter NO_PHANTOMS = on("no_phantoms", ParamCategory.CREATURES,
            () -> Items.PHANTOM_MEMBRANE)
            .build()
            .hook(GameRuleHooks.flag(GameRules.RULE_DOINSOMNIA, false));
    public static final WorldParameter SHUFFLED_SPAWNS = on("shuffled_spawns", ParamCategory.CREATURES,
            () -> Items.SPAWNER)
            .build();
    public static final WorldParameter MINI_BOSSES = on("mini_bosses", ParamCategory.CREATURES,
            () -> Items.WITHER_SKELETON_SKULL)
            .setting(10, 120, 10, 30, "minutes").build();
    public static final WorldParameter FAST_BREEDING = on("fast_breeding", ParamCategory.CREATURES,
            () -> Items.WHEAT)
            .setting(150, 500, 50, 200, "percent").build();
    public static final WorldParameter BLOOD_MOON = on("blood_moon", ParamCategory.CREATURES,
            () -> Items.REDSTONE)
            .build();
    /**
     * 1 to 14 days, step 1, default 3; it conflicts with no_hostile_mobs only through mirroring.
     */
    public static final WorldParameter INVASIONS = on("invasions", ParamCategory.CREATURES,
            () -> Items.CROSSBOW)
            .setting(1, 14, 1, 3, "days").build();
    public static final WorldParameter ELITE_MOBS = on("elite_mobs", ParamCategory.CREATURES,
            () -> Items.GOLDEN_HELMET)
            .setting(1, 25, 1, 5, "percent").build();
    public static final WorldParameter MOB_HEALTH_BARS = on("mob_health_bars", ParamCategory.CREATURES,
            () -> Items.GLISTERING_MELON_SLICE)
            .build();

    // ── harvest & crops ────────────────────────────────────────────────────────

    public static final WorldParameter CUTCLEAN = on("cutclean", ParamCategory.HARVEST,
            () -> Items.IRON_INGOT)
            .build();
    public static final WorldParameter TIMBER = on("timber", ParamCategory.HARVEST,
            () -> Items.IRON_AXE)
            .build();
    /**
     * Counts from 4 to 64 in steps of 4, default 32.
     */
    public static final WorldParameter VEIN_MINER = on("vein_miner", ParamCategory.HARVEST,
            () -> Items.DIAMOND_PICKAXE)
            .setting(4, 64, 4, 32, "count").build();
    public static final WorldParameter DROP_MULTIPLIER = on("drop_multiplier", ParamCategory.HARVEST,
            () -> Items.HOPPER)
            .setting(2, 5, 1, 2, "times").build();
    public static final WorldParameter RANDOM_DROPS = on("random_drops", ParamCategory.HARVEST,
            () -> Items.DROPPER)
            .build();
    /**
     * Both ore parameters are creationOnly; only this one names the other, and the static block
     * adds rarer_ores to more_ores.
     */
    public static final WorldParameter RARER_ORES = on("rarer_ores", ParamCategory.HARVEST,
            () -> Items.COAL_ORE)
            .setting(10, 90, 10, 50, "percent")
            .conflicts("more_ores").creationOnly().build();
    public static final WorldParameter MORE_ORES = on("more_ores", ParamCategory.HARVEST,
            () -> Items.DIAMOND_ORE)
            .setting(150, 500, 50, 200, "percent").creationOnly().build();
    public static final WorldParameter FAST_CROPS = on("fast_crops", ParamCategory.HARVEST,
            () -> Items.WHEAT_SEEDS)
            .setting(150, 500, 50, 200, "percent").build();
    public static final WorldParameter AUTO_REPLANT = on("auto_replant", ParamCategory.HARVEST,
            () -> Items.CARROT)
            .build();
    public static final WorldParameter FAST_LEAF_DECAY = on("fast_leaf_decay", ParamCategory.HARVEST,
            () -> Items.OAK_LEAVES)
            .build();
    public static final WorldParameter MORE_APPLES = on("more_apples", ParamCategory.HARVEST,
            () -> Items.APPLE)
            .setting(2, 10, 1, 3, "times").build();
    public static final WorldParameter GRAVEL_FLINT = on("gravel_flint", ParamCategory.HARVEST,
            () -> Items.FLINT)
            .build();

    // ── crafting & items ───────────────────────────────────────────────────────

    public static final WorldParameter BANNED_CRAFTS = on("banned_crafts", ParamCategory.CRAFTING,
            () -> Items.STRUCTURE_VOID)
            .build();
    public static final WorldParameter BONUS_RECIPES = on("bonus_recipes", ParamCategory.CRAFTING,
            () -> Items.SADDLE)
            .build();
    /**
     * 150 to 500 percent, step 50, default 200; unbreakable_tools gets durable_tools back through
     * mirroring.
     */
    public static final WorldParameter DURABLE_TOOLS = on("durable_tools", ParamCategory.CRAFTING,
            () -> Items.ANVIL)
            .setting(150, 500, 50, 200, "percent").conflicts("unbreakable_tools").build();
    public static final WorldParameter UNBREAKABLE_TOOLS = on("unbreakable_tools", ParamCategory.CRAFTING,
            () -> Items.NETHERITE_PICKAXE)
            .build();
    public static final WorldParameter NO_ENCHANTING = on("no_enchanting", ParamCategory.CRAFTING,
            () -> Items.ENCHANTING_TABLE)
            .conflicts("cheap_enchanting")
            .build();
    public static final WorldParameter CHEAP_ENCHANTING = on("cheap_enchanting", ParamCategory.CRAFTING,
            () -> Items.LAPIS_LAZULI)
            .setting(25, 75, 25, 50, "percent").build();
    public static final WorldParameter NO_POTIONS = on("no_potions", ParamCategory.CRAFTING,
            () -> Items.BREWING_STAND)
            .build();
    public static final WorldParameter GOLDEN_HEADS = on("golden_heads", ParamCategory.CRAFTING,
            () -> Items.PLAYER_HEAD)
            .build();
    /**
     * 1 to 100 per chunk, step 1, default 10.
     */
    public static final WorldParameter LUCKY_BLOCKS = on("lucky_blocks", ParamCategory.CRAFTING,
            () -> Items.GOLD_BLOCK)
            .setting(1, 100, 1, 10, "per_chunk").build();
    public static final WorldParameter STARTER_KIT = on("starter_kit", ParamCategory.CRAFTING,
            () -> Items.BUNDLE)
            .build();

    // ── mod integrations ───────────────────────────────────────────────────────

    public static final WorldParameter CREATE = mod("create", "create", "create:cogwheel",
            () -> Items.PISTON)
            .build();
    /**
     * requires names create. Unlike conflicts, required ids are copied into the parameter at
     * build() without any lookup. Its implemented flag depends only on whether createaddition is
     * loaded; mod() does not look at the create mod.
     */
    public static final WorldParameter CREATE_ADDITIONS = mod("create_additions", "createaddition", "createaddition:electric_motor",
            () -> Items.REDSTONE)
            .requires("create")
            .build();
    /**
     * The icon id is null, so the icon supplier is the knowledge book fallback itself.
     */
    public static final WorldParameter JEI = mod("jei", "jei", null,
            () -> Items.KNOWLEDGE_BOOK)
            .build();
    public static final WorldParameter XAERO_MINIMAP = mod("xaero_minimap", "xaerominimap", null,
            () -> Items.FILLED_MAP)
            .build();
    public static final WorldParameter DUNGEONS_ARISE = mod("dungeons_arise", "dungeons_arise", null,
            () -> Items.CRACKED_STONE_BRICKS)
            .build();
    public static final WorldParameter VOYAGER_STRUCTURES = mod("voyager_structures", "mvs", null,
            () -> Items.SPYGLASS)
            .build();
    public static final WorldParameter BETTER_DUNGEONS = mod("better_dungeons", "betterdungeons", null,
            () -> Items.SPAWNER)
            .build();
    public static final WorldParameter BETTER_NETHER = mod("better_nether", "mns", null,
            () -> Items.CRIMSON_NYLIUM)
            .build();
    public static final WorldParameter BETTER_END = mod("better_end", "mes", null,
            () -> Items.PURPUR_BLOCK)
            .build();
    /**
     * The icon comes from the cataclysm item id each time the supplier is called, and falls back
     * to the nether star when the registry answers air.
     */
    public static final WorldParameter CATACLYSM = mod("cataclysm", "cataclysm", "cataclysm:ignitium_ingot",
            () -> Items.NETHER_STAR)
            .build();
    public static final WorldParameter MASS_DESTRUCTION = mod("mass_destruction", "bosses_of_mass_destruction",
            "bosses_of_mass_destruction:ancient_anima", () -> Items.WITHER_SKELETON_SKULL)
            .build();

    // ── travel & utility ──────────────────────────────────────────────────────

    public static final WorldParameter HOMES = on("homes", ParamCategory.TRAVEL,
            () -> Items.RED_BED)
            .setting(1, 10, 1, 3, "count").build();
    public static final WorldParameter SPAWN_COMMAND = on("spawn_command", ParamCategory.TRAVEL,
            () -> Items.LODESTONE)
            .build();
    public static final WorldParameter TPA = on("tpa", ParamCategory.TRAVEL,
            () -> Items.ENDER_PEARL)
            .build();
    public static final WorldParameter BACK = on("back", ParamCategory.TRAVEL,
            () -> Items.RECOVERY_COMPASS)
            .build();
    public static final WorldParameter SHARED_WAYPOINTS = on("shared_waypoints", ParamCategory.TRAVEL,
            () -> Items.BEACON)
            .build();
    /**
     * Levels 1 to 3, default 1, with no_sprint as a two-way conflict after mirroring.
     */
    public static final WorldParameter PERMANENT_SPEED = on("permanent_speed", ParamCategory.TRAVEL,
            () -> Items.SUGAR)
            .setting(1, 3, 1, 1, "level")
            .conflicts("no_sprint")
            .build();
    public static final WorldParameter JUMP_BOOST = on("jump_boost", ParamCategory.TRAVEL,
            () -> Items.RABBIT_FOOT)
            .setting(1, 3, 1, 1, "level").build();
    public static final WorldParameter NO_SPRINT = on("no_sprint", ParamCategory.TRAVEL,
            () -> Items.LEATHER_BOOTS)
            .build();
    public static final WorldParameter STARTING_ELYTRA = on("starting_elytra", ParamCategory.TRAVEL,
            () -> Items.ELYTRA)
            .build();
    public static final WorldParameter RANDOM_SPAWN = on("random_spawn", ParamCategory.TRAVEL,
            () -> Items.MAP)
            .setting(100, 5000, 100, 1000, "blocks").build();

    // ── players, claims & society ──────────────────────────────────────────────

    public static final WorldParameter PVP_OFF = on("pvp_off", ParamCategory.PLAYERS,
            () -> Items.POPPY)
            .conflicts("pvp_toggle", "pvp_after_days", "combat_1_8", "bounties")
            .build();
    /**
     * PVP_OFF already names pvp_toggle, so after mirroring this set holds pvp_off and
     * pvp_after_days.
     */
    public static final WorldParameter PVP_TOGGLE = on("pvp_toggle", ParamCategory.PLAYERS,
            () -> Items.LEVER)
            .conflicts("pvp_after_days")
            .build();
    /**
     * Ends up conflicting with pvp_off and pvp_toggle, neither of which is listed here.
     */
    public static final WorldParameter PVP_AFTER_DAYS = on("pvp_after_days", ParamCategory.PLAYERS,
            () -> Items.DAYLIGHT_DETECTOR)
            .setting(1, 30, 1, 3, "days").build();
    public static final WorldParameter COMBAT_1_8 = on("combat_1_8", ParamCategory.PLAYERS,
            () -> Items.GOLDEN_SWORD)
            .build();
    public static final WorldParameter CLAIMS = on("claims", ParamCategory.PLAYERS,
            () -> Items.GOLDEN_SHOVEL)
            .setting(1, 256, 1, 16, "chunks").build();
    public static final WorldParameter LOCKED_CHESTS = on("locked_chests", ParamCategory.PLAYERS,
            () -> Items.TRIPWIRE_HOOK)
            .build();
    public static final WorldParameter TEAMS = on("teams", ParamCategory.PLAYERS,
            () -> Items.WHITE_BANNER)
            .setting(2, 20, 1, 4, "players").build();
    public static final WorldParameter SHARED_HEALTH = on("shared_health", ParamCategory.PLAYERS,
            () -> Items.HEART_OF_THE_SEA)
            .build();
    /**
     * 0 to 100 percent in steps of 5, default 50, which gives 21 positions. The sleepPercentage
     * hook is attached after build.
     */
    public static final WorldParameter SLEEP_PERCENTAGE = on("sleep_percentage", ParamCategory.PLAYERS,
            () -> Items.WHITE_BED)
            .setting(0, 100, 5, 50, "percent").build()
            .hook(GameRuleHooks.sleepPercentage());
    /**
     * currency is declared further down; because requirements are not looked up, this order is
     * accepted. It also gains pvp_off as a conflict through mirroring.
     */
    public static final WorldParameter BOUNTIES = on("bounties", ParamCategory.PLAYERS,
            () -> Items.GOLD_INGOT)
            .requires("currency").build();
    public static final WorldParameter DEATH_ANNOUNCE = on("death_announce", ParamCategory.PLAYERS,
            () -> Items.GOAT_HORN)
            .build();
    public static final WorldParameter DEATH_COORDS = on("death_coords", ParamCategory.PLAYERS,
            () -> Items.FILLED_MAP)
            .build();

    // ── communication ──────────────────────────────────────────────────────────

    public static final WorldParameter PROXIMITY_CHAT = on("proximity_chat", ParamCategory.COMMUNICATION,
            () -> Items.PAPER)
            .setting(16, 256, 16, 64, "blocks").build();
    /**
     * Chooses the builder by whether voicechat is loaded when the class initializes: on() marks
     * the parameter implemented and soon() does not. Both branches share the same id, category and
     * icon, and the slider of 8 to 128 blocks, step 8, default 48, is added either way.
     */
    public static final WorldParameter PROXIMITY_VOICE = (ModList.get().isLoaded("voicechat")
            ? on("proximity_voice", ParamCategory.COMMUNICATION, () -> Items.NOTE_BLOCK)
            : soon("proximity_voice", ParamCategory.COMMUNICATION, () -> Items.NOTE_BLOCK))
            .setting(8, 128, 8, 48, "blocks").build();
    public static final WorldParameter HIDDEN_NAMETAGS = on("hidden_nametags", ParamCategory.COMMUNICATION,
            () -> Items.NAME_TAG)
            .build();
    public static final WorldParameter HIDDEN_TABLIST = on("hidden_tablist", ParamCategory.COMMUNICATION,
            () -> Items.WRITABLE_BOOK)
            .build();
    public static final WorldParameter NO_PRIVATE_MESSAGES = on("no_private_messages", ParamCategory.COMMUNICATION,
            () -> Items.FEATHER)
            .build();
    /**
     * Depends on teams being declared, which is recorded but not checked here.
     */
    public static final WorldParameter TEAM_CHAT = on("team_chat", ParamCategory.COMMUNICATION,
            () -> Items.BLUE_BANNER)
            .requires("teams").build();

    // ── economy & shops ────────────────────────────────────────────────────────

    public static final WorldParameter CURRENCY = on("currency", ParamCategory.ECONOMY,
            () -> Items.EMERALD)
            .build();
    public static final WorldParameter SPAWN_SHOP = on("spawn_shop", ParamCategory.ECONOMY,
            () -> Items.BARREL)
            .requires("currency").build();
    public static final WorldParameter PLAYER_MARKET = on("player_market", ParamCategory.ECONOMY,
            () -> Items.CHEST_MINECART)
            .requires("currency").build();
    public static final WorldParameter DAILY_QUESTS = on("daily_quests", ParamCategory.ECONOMY,
            () -> Items.WRITABLE_BOOK)
            .build();
    public static final WorldParameter SKILLS = on("skills", ParamCategory.ECONOMY,
            () -> Items.EXPERIENCE_BOTTLE)
            .build();
    public static final WorldParameter CUSTOM_ADVANCEMENTS = on("custom_advancements", ParamCategory.ECONOMY,
            () -> Items.KNOWLEDGE_BOOK)
            .build();
    public static final WorldParameter LEADERBOARDS = on("leaderboards", ParamCategory.ECONOMY,
            () -> Items.OAK_SIGN)
            .build();
    public static final WorldParameter SHARED_XP = on("shared_xp", ParamCategory.ECONOMY,
            () -> Items.SCULK_CATALYST)
            .build();
    public static final WorldParameter LOOT_REFILL = on("loot_refill", ParamCategory.ECONOMY,
            () -> Items.TRIAL_KEY)
            .setting(1, 14, 1, 3, "days").build();
    public static final WorldParameter BETTER_TRADER = on("better_trader", ParamCategory.ECONOMY,
            () -> Items.LEAD)
            .build();

    // ── in-game income (over the currency) ─────────────────────────────────────

    public static final WorldParameter NO_GAME_INCOME = on("no_game_income", ParamCategory.ECONOMY,
            () -> Items.STRUCTURE_VOID)
            .requires("currency")
            .conflicts("income_combat", "income_mining", "income_quests",
                    "income_games", "income_selling")
            .build();
    /**
     * Each income slider runs 0 to 300 percent in steps of 10 from 50, which gives 31 positions.
     * Only NO_GAME_INCOME names the five income ids, so each one gets no_game_income through
     * mirroring.
     */
    public static final WorldParameter INCOME_COMBAT = on("income_combat", ParamCategory.ECONOMY,
            () -> Items.IRON_SWORD)
            .requires("currency")
            .setting(0, 300, 10, 50, "percent").build();
    public static final WorldParameter INCOME_MINING = on("income_mining", ParamCategory.ECONOMY,
            () -> Items.IRON_PICKAXE)
            .requires("currency")
            .setting(0, 300, 10, 50, "percent").build();
    public static final WorldParameter INCOME_QUESTS = on("income_quests", ParamCategory.ECONOMY,
            () -> Items.MAP)
            .requires("currency")
            .setting(0, 300, 10, 50, "percent").build();
    public static final WorldParameter INCOME_GAMES = on("income_games", ParamCategory.ECONOMY,
            () -> Items.TARGET)
            .requires("currency")
            .setting(0, 300, 10, 50, "percent").build();
    /**
     * 5 to 100 percent_chunks, step 5, default 30; it requires currency.
     */
    public static final WorldParameter COIN_ORE = on("coin_ore", ParamCategory.ECONOMY,
            () -> Items.RAW_GOLD)
            .requires("currency")
            .setting(5, 100, 5, 30, "percent_chunks").build();
    public static final WorldParameter FORGE = on("forge", ParamCategory.ECONOMY,
            () -> Items.ANVIL)
            .build();
    public static final WorldParameter INCOME_SELLING = on("income_selling", ParamCategory.ECONOMY,
            () -> Items.HOPPER)
            .requires("currency")
            .setting(0, 300, 10, 50, "percent").build();

    // ── challenges ─────────────────────────────────────────────────────────────

    public static final WorldParameter SMALL_INVENTORY = on("small_inventory", ParamCategory.CHALLENGES,
            () -> Items.BUNDLE)
            .setting(9, 27, 9, 9, "slots").build();
    /**
     * 1 to 60 seconds_per_block, step 1, default 10.
     */
    public static final WorldParameter RISING_LAVA = on("rising_lava", ParamCategory.CHALLENGES,
            () -> Items.LAVA_BUCKET)
            .setting(1, 60, 1, 10, "seconds_per_block").build();
    public static final WorldParameter RANDOM_EFFECTS = on("random_effects", ParamCategory.CHALLENGES,
            () -> Items.POTION)
            .setting(1, 30, 1, 5, "minutes").build();
    public static final WorldParameter POSITION_SWAP = on("position_swap", ParamCategory.CHALLENGES,
            () -> Items.CHORUS_FRUIT)
            .setting(1, 60, 1, 10, "minutes").build();
    public static final WorldParameter DEADLY_WATER = on("deadly_water", ParamCategory.CHALLENGES,
            () -> Items.WATER_BUCKET)
            .build();
    public static final WorldParameter BURNING_SUN = on("burning_sun", ParamCategory.CHALLENGES,
            () -> Items.BLAZE_POWDER)
            .build();
    public static final WorldParameter RANDOM_SIZE = on("random_size", ParamCategory.CHALLENGES,
            () -> Items.PUFFERFISH)
            .build();
    /**
     * 2 to 10 times, step 1, default 3, with the randomTickSpeed hook attached after build.
     */
    public static final WorldParameter FAST_TIME = on("fast_time", ParamCategory.CHALLENGES,
            () -> Items.REPEATER)
            .setting(2, 10, 1, 3, "times").build()

            .hook(GameRuleHooks.randomTickSpeed());
    public static final WorldParameter RANDOM_BANNED_ITEMS = on("random_banned_items", ParamCategory.CHALLENGES,
            () -> Items.BARRIER)
            .setting(1, 30, 1, 10, "minutes").build();
    public static final WorldParameter CHUNK_DECAY = on("chunk_decay", ParamCategory.CHALLENGES,
            () -> Items.GRAVEL)
            .setting(1, 60, 1, 15, "minutes").build();
    /**
     * With no setting() call, build() passes a null Setting to WorldParameter, as it does for
     * every plain toggle here.
     */
    public static final WorldParameter RUINED_WORLD = on("ruined_world", ParamCategory.CHALLENGES,
            () -> Items.CRACKED_STONE_BRICKS)
            .creationOnly().build();

    // ── events ─────────────────────────────────────────────────────────────────

    public static final WorldParameter SUPPLY_DROPS = on("supply_drops", ParamCategory.EVENTS,
            () -> Items.CHEST)
            .setting(5, 120, 5, 30, "minutes").build();
    public static final WorldParameter METEOR_SHOWER = on("meteor_shower", ParamCategory.EVENTS,
            () -> Items.MAGMA_BLOCK)
            .build();
    public static final WorldParameter HIDDEN_TREASURES = on("hidden_treasures", ParamCategory.EVENTS,
            () -> Items.GOLD_NUGGET)
            .build();
    public static final WorldParameter ADMIN_EVENTS = on("admin_events", ParamCategory.EVENTS,
            () -> Items.COMMAND_BLOCK)
            .build();
    public static final WorldParameter WEEKLY_HUNT = on("weekly_hunt", ParamCategory.EVENTS,
            () -> Items.SPYGLASS)
            .build();
    public static final WorldParameter STRONGER_RAIDS = on("stronger_raids", ParamCategory.EVENTS,
            () -> Items.OMINOUS_BOTTLE)
            .build();

    // ── bootstrap ──────────────────────────────────────────────────────────────

    // Cross-wires the declared conflict lists so the relation is always symmetric.
    static {
        // Collects both directions first and only then writes to the parameters, so a missing
        // target aborts before any parameter's set changes. Example: ETERNAL_DAY names
        // eternal_night and day_length, and ETERNAL_NIGHT names day_length. This gives eternal_day
        // {eternal_night, day_length}, eternal_night {eternal_day, day_length} and day_length
        // {eternal_day, eternal_night}.
        Map<ResourceLocation, Set<ResourceLocation>> symmetric = new LinkedHashMap<>();
        CONFLICTS.forEach((id, others) -> {
            for (ResourceLocation other : others) {
                // A misspelled or removed target throws here. Thrown from a static initializer, it
                // surfaces as ExceptionInInitializerError on first use of the class, and any later
                // use fails with NoClassDefFoundError.
                if (!ALL.containsKey(other)) {
                    throw new IllegalStateException(id + " conflicts with unknown parameter " + other);
                }
                // Sets ignore repeats, so a pair named from both sides, or named twice, is stored
                // once.
                symmetric.computeIfAbsent(id, k -> new HashSet<>()).add(other);
                symmetric.computeIfAbsent(other, k -> new HashSet<>()).add(id);
            }
        });
        // ALL.get(id) cannot be null here: every key is either a CONFLICTS key, which build()
        // stored next to its ALL entry, or a target just checked against ALL. The ids are added to
        // the set each parameter returns from conflicts(), which build() created empty.
        symmetric.forEach((id, others) -> ALL.get(id).conflicts().addAll(others));
    }

    /**
     * Only logs. The call itself forces class initialization, which builds every constant and runs
     * the conflict wiring above.
     */
    public static void bootstrap() {
        CoWorld.LOGGER.debug("CoWorld: {} world parameters", ALL.size());
    }

    public static List<WorldParameter> all() {
        // List.copyOf gives an unmodifiable list in declaration order, so callers cannot change
        // ALL through it.
        return List.copyOf(ALL.values());
    }

    public static List<WorldParameter> in(ParamCategory category) {
        // Scans ALL in declaration order and builds a new list on each call; a category with no
        // parameters yields an empty list.
        List<WorldParameter> list = new ArrayList<>();
        for (WorldParameter parameter : ALL.values()) {
            if (parameter.category() == category) {
                list.add(parameter);
            }
        }
        return Collections.unmodifiableList(list);
    }

    /** The parameter with this id, or null when absent. */
    @Nullable
    public static WorldParameter get(ResourceLocation id) {
        return ALL.get(id);
    }

    /**
     * Puts the name in the coworld namespace, so get("grave") finds GRAVE and an unknown path
     * gives null. A path with characters that ResourceLocation rejects throws instead of returning
     * null.
     */
    @Nullable
    public static WorldParameter get(String path) {
        return ALL.get(ResourceLocation.fromNamespaceAndPath("coworld", path));
    }

    private static Builder on(String path, ParamCategory category, Supplier<Item> icon) {
        // The standard builder, for a parameter marked implemented.
        return new Builder(path, category, icon, true);
    }

    /** A parameter built as not yet implemented. */
    private static Builder soon(String path, ParamCategory category, Supplier<Item> icon) {
        return new Builder(path, category, icon, false);
    }

    /** A parameter only implemented while {@code modId} is installed. */
    private static Builder mod(String path, String modId, @Nullable String iconItem, Supplier<Item> fallback) {
        // The icon is a supplier that runs on each call, not during class initialization, so the
        // registry lookup happens only when the icon is requested. A null iconItem uses the
        // fallback directly.
        Supplier<Item> icon = iconItem == null ? fallback : () -> {
            Item item = BuiltInRegistries.ITEM
                    .get(ResourceLocation.parse(iconItem));
            // The item registry answers air for unknown ids — not a real icon.
            return item == Items.AIR ? fallback.get() : item;
        };
        // Every mod parameter lands in MODS. implemented is true only when modId is loaded at
        // class initialization.
        Builder builder = new Builder(path, ParamCategory.MODS, icon,
                ModList.get().isLoaded(modId));
        // Written directly because no builder method sets it. build() passes it into
        // WorldParameter, while parameters from on() or soon() keep null.
        builder.mod = modId;
        return builder;
    }

    /**
     * A mutable, single-use collector for one parameter. Its methods return this for chaining, and
     * build() hands the result to ALL. Its conflicts set itself, not a copy, is what CONFLICTS
     * keeps.
     */
    private static final class Builder {
        private final ResourceLocation id;
        private final ParamCategory category;
        private final Supplier<Item> icon;
        private final boolean implemented;
        /**
         * Null unless setting() or choices() is called; if both are called, the last call wins.
         */
        private WorldParameter.Setting setting;
        private final Set<ResourceLocation> conflicts = new HashSet<>();
        private boolean creationOnly;
        /**
         * Copied into the parameter's own requires set at build().
         */
        private final Set<ResourceLocation> requires = new HashSet<>();
        @Nullable
        private String mod;

        Builder(String path, ParamCategory category, Supplier<Item> icon, boolean implemented) {
            // Every id is in the coworld namespace; an invalid path makes this constructor throw.
            this.id = ResourceLocation.fromNamespaceAndPath("coworld", path);
            this.category = category;
            this.icon = icon;
            this.implemented = implemented;
        }

        /**
         * Arguments in order are min, max, step, default and unit key. For example, MAX_HEARTS
         * passes 1, 30, 1, 10 and hearts. Nothing is checked here.
         */
        Builder setting(int min, int max, int step, int defaultValue, String unit) {
            this.setting = new WorldParameter.Setting(min, max, step, defaultValue, unit);
            return this;
        }

        /** Enumerated parameter: a slider over {@code 0..n-1} naming each step by key. */
        Builder choices(List<String> keys) {
            // max is the key count minus one and the default is index 0, so twenty keys give 0 to
            // 19 starting at the first key. The unit is the fixed string choice, and the keys go
            // along as labels.
            this.setting = new WorldParameter.Setting(0, keys.size() - 1, 1, 0, "choice", keys);
            return this;
        }

        /**
         * Paths are put in the coworld namespace and repeats collapse in the set; no target is
         * checked until the static block.
         */
        Builder conflicts(String... paths) {
            for (String path : paths) {
                conflicts.add(ResourceLocation.fromNamespaceAndPath("coworld", path));
            }
            return this;
        }

        /**
         * Stored as coworld ids without checking that a parameter with that id is ever built.
         */
        Builder requires(String... paths) {
            for (String path : paths) {
                requires.add(ResourceLocation.fromNamespaceAndPath("coworld", path));
            }
            return this;
        }

        Builder creationOnly() {
            this.creationOnly = true;
            return this;
        }

        WorldParameter build() {
            // Rejects an id already present in ALL, which catches two constants that share a path.
            if (ALL.containsKey(id)) {
                throw new IllegalStateException("Duplicate world parameter " + id);
            }
            // The conflicts set starts empty and is filled only by the static block, so a
            // parameter's conflicts stay incomplete until Parameters finishes initializing.
            WorldParameter parameter = new WorldParameter(id, category, icon,
                    setting, new HashSet<>(), implemented, creationOnly, mod);
            parameter.requires().addAll(requires);
            ALL.put(id, parameter);
            // Only non-empty lists are kept; parameters that declare none can still gain entries
            // through mirroring.
            if (!conflicts.isEmpty()) {
                CONFLICTS.put(id, conflicts);
            }
            return parameter;
        }
    }
}
