package com.belrovio.coworld.game;

import com.belrovio.coworld.content.CoWorldContent;
import com.belrovio.coworld.game.duel.DuelsGame;
import com.belrovio.coworld.game.uhc.Scenario;
import com.belrovio.coworld.game.uhc.UhcGame;
import com.belrovio.coworld.world.WorldGenerator;
import com.belrovio.coworld.world.WorldGroup;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Every mode a world group can run. The constructor takes, in order: name, forced terrain,
 * natural-terrain flag, icon, color, options and controller factory.
 */
public enum GameKind {
    /**
     * SURVIVAL has no factory, so it runs without a GameController. It is also the fallback for
     * unknown ids and names.
     */
    SURVIVAL("survival", null, false, () -> Items.GRASS_BLOCK, 0x6FE0A8, List.of(), null),
    /**
     * The forced VOID terrain means allows() accepts only WorldGenerator.VOID for this mode, as it
     * does for duels and bedwars.
     */
    SKYBLOCK("skyblock", WorldGenerator.VOID, false, () -> Items.OAK_SAPLING, 0x7FD4FF, List.of(), SkyblockGame::new),
    DUELS("duels", WorldGenerator.VOID, false, () -> Items.DIAMOND_SWORD, 0xFF7A72, List.of(), DuelsGame::new),
    /**
     * This mode needs natural terrain, and arena_size defaults to index 1, which is 250.
     */
    HUNGER_GAMES("hunger_games", null, true, () -> Items.BOW, 0xF2C94C, List.of(
            ModeOption.TEAM_SIZE,
            new ModeOption("arena_size", new int[] {150, 250, 350}, 1),
            ModeOption.MIN_PLAYERS), HungerGamesGame::new),
    LUCKY_WARS("lucky_wars", null, true, () -> CoWorldContent.LUCKY_BLOCK_ITEM.get(), 0xFFD54A, List.of(
            ModeOption.TEAM_SIZE,
            new ModeOption("arena_size", new int[] {100, 150, 200}, 1),
            ModeOption.MIN_PLAYERS), LuckyWarsGame::new),
    /**
     * The teams option defaults to index 1, which is 4.
     */
    BEDWARS("bedwars", WorldGenerator.VOID, false, () -> Items.RED_BED, 0xE5534B, List.of(
            new ModeOption("teams", new int[] {2, 4, 8}, 1),
            ModeOption.TEAM_SIZE,
            ModeOption.MIN_PLAYERS), BedwarsGame::new),
    /**
     * The runners option defaults to 1, and head_start defaults to index 2, which is 30.
     */
    MANHUNT("manhunt", null, true, () -> Items.COMPASS, 0xB4A0FF, List.of(
            new ModeOption("runners", new int[] {1, 2, 3}, 0),
            new ModeOption("head_start", new int[] {10, 20, 30, 60}, 2)), ManhuntGame::new),
    /**
     * The defaults are border 1000, final_border 100, pvp_at 15, final_heal_at 10, shrink_at 45
     * and shrink_for 20. Scenarios start at Scenario.DEFAULT_MASK.
     */
    UHC("uhc", null, true, () -> Items.GOLDEN_APPLE, 0xF2A33C, List.of(
            ModeOption.TEAM_SIZE,
            new ModeOption("border", new int[] {500, 1000, 1500, 2000}, 1),
            new ModeOption("final_border", new int[] {50, 100, 150}, 1),
            new ModeOption("pvp_at", new int[] {1, 5, 10, 15, 20}, 3),
            new ModeOption("final_heal_at", new int[] {0, 5, 10}, 2),
            new ModeOption("shrink_at", new int[] {5, 20, 30, 45, 60}, 3),
            new ModeOption("shrink_for", new int[] {5, 10, 15, 20, 30}, 3),
            ModeOption.MIN_PLAYERS,
            ModeOption.flags("scenarios", Scenario.DEFAULT_MASK)), UhcGame::new),

    // Modes provided by optional mods.
    BLOODTOWER("bloodtower", null, false, () -> Items.CLOCK, 0xC0392B, List.of(), IntegrationGame::bloodTower),
    /**
     * This mode depends on the mod id norrenex, not on its own name; see requiredMod().
     */
    CIVILIZATION("civilization", null, false, () -> Items.BELL, 0x4FA35C, List.of(), IntegrationGame::civilization);

    /** One configurable choice of a mode. */
    public record ModeOption(String key, int[] values, int defaultIndex, boolean isFlags) {
        /**
         * Options built with this constructor are plain lists of values, never flags.
         */
        public ModeOption(String key, int[] values, int defaultIndex) {
            this(key, values, defaultIndex, false);
        }

        /** A toggle set: the value is a bit mask. */
        public static ModeOption flags(String key, int defaultMask) {
            // The only stored value is the default mask, so next() on a flags option always
            // returns that mask.
            return new ModeOption(key, new int[] {defaultMask}, 0, true);
        }

        /**
         * These are shared by several modes. team_size defaults to 1 and min_players to 2.
         */
        public static final ModeOption TEAM_SIZE = new ModeOption("team_size", new int[] {1, 2, 3, 4}, 0);
        public static final ModeOption MIN_PLAYERS = new ModeOption("min_players", new int[] {2, 3, 4, 6, 8}, 0);

        /**
         * defaultIndex must lie inside the values array, or this throws.
         */
        public int defaultValue() { return values[defaultIndex]; }

        public boolean isValid(int value) {
            // Any non-negative mask passes, whatever combination of bits it holds.
            if (isFlags) return value >= 0;
            for (int v : values) if (v == value) return true;
            return false;
        }

        /** The next value after {@code value}, wrapping around. */
        public int next(int value) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == value) return values[(i + 1) % values.length];
            }
            return defaultValue();
        }

        public Component displayName() { return Component.translatable("coworld.mode.option." + key); }

        public Component shortName() { return Component.translatable("coworld.mode.option." + key + ".short"); }

        /** "Teams: 2" style; compact uses the short name. */
        public Component label(int value, boolean compact) {
            return Component.translatable("coworld.mode.option.button",
                    compact ? shortName() : displayName(), valueName(value));
        }

        public Component valueName(int value) {
            // A flags option shows how many toggles are on, so mask 0b101 displays 2.
            if (isFlags) return Component.translatable("coworld.mode.option." + key + ".value", Integer.bitCount(value));
            // A value of zero has its own translation key, for example final_heal_at 0.
            if (value == 0) return Component.translatable("coworld.mode.option." + key + ".zero");
            return Component.translatable("coworld.mode.option." + key + ".value", value);
        }
    }

    private final String name;
    /** Null when the mode does not force a terrain. */
    @Nullable
    private final WorldGenerator forcedGenerator;
    /** True for modes that place their gameplay on natural ground. */
    private final boolean naturalTerrain;
    private final Supplier<Item> icon;
    private final int color;
    private final List<ModeOption> options;
    @Nullable
    private final Function<WorldGroup, GameController> factory;

    GameKind(String name, @Nullable WorldGenerator forcedGenerator, boolean naturalTerrain, Supplier<Item> icon, int color,
            List<ModeOption> options, @Nullable Function<WorldGroup, GameController> factory) {
        this.name = name;
        this.forcedGenerator = forcedGenerator;
        this.naturalTerrain = naturalTerrain;
        this.icon = icon;
        this.color = color;
        this.options = options;
        this.factory = factory;
    }

    public String getName() { return name; }

    /** The resource identity of this mode. */
    public ResourceLocation id() { return ResourceLocation.fromNamespaceAndPath("coworld", name); }

    /**
     * Null or unknown ids map to SURVIVAL rather than to null.
     */
    public static GameKind byId(@Nullable ResourceLocation id) {
        if (id != null) {
            for (GameKind kind : values()) {
                if (kind.id().equals(id)) return kind;
            }
        }
        return SURVIVAL;
    }

    public static GameKind byName(String name) {
        // This matches the lower-case mode name, not the enum constant, so "HUNGER_GAMES" gives
        // SURVIVAL.
        for (GameKind kind : values()) if (kind.name.equals(name)) return kind;
        return SURVIVAL;
    }

    /** The terrain this mode provides for itself, or null when it plays on whatever terrain fits the host world. */
    @Nullable
    public WorldGenerator forcedGenerator() { return forcedGenerator; }

    /** True for modes that place their gameplay on natural ground. */
    public boolean naturalTerrain() { return naturalTerrain; }

    /** True when a world configured with the given terrain can host this mode. */
    public boolean allows(WorldGenerator generator) {
        // A forced terrain must match exactly. Otherwise, only modes that need natural terrain
        // require generator.hasNaturalTerrain().
        if (forcedGenerator != null) return generator == forcedGenerator;
        return !naturalTerrain || generator.hasNaturalTerrain();
    }

    /** The terrain to fall back to when a configuration cannot host this mode. */
    public WorldGenerator fallbackGenerator() {
        // Modes without a forced terrain fall back to NORMAL.
        return forcedGenerator != null ? forcedGenerator : WorldGenerator.NORMAL;
    }

    public Item icon() { return icon.get(); }

    public int color() { return color; }

    public List<ModeOption> options() { return options; }

    /** The optional mod this mode needs, or null when it has no dependency. */
    @Nullable
    public String requiredMod() {
        // These are the mod ids checked through Integrations.isLoaded, and they can differ from
        // the mode name.
        return switch (this) {
            case BLOODTOWER -> "bloodtower";
            case CIVILIZATION -> "norrenex";
            default -> null;
        };
    }

    /** False when the mode's required mod is not loaded. */
    public boolean isAvailable() {
        String mod = requiredMod();
        // A mode with no dependency is always available.
        return mod == null || Integrations.isLoaded(mod);
    }

    /** True for modes provided by another mod. */
    public boolean unique() {
        // This is tied to requiredMod(), so giving a mode a dependency also makes it unique.
        return requiredMod() != null;
    }

    public boolean isGame() { return factory != null; }

    /**
     * Returns null for modes without a factory, which isGame() reports as false.
     */
    @Nullable
    GameController create(WorldGroup group) { return factory == null ? null : factory.apply(group); }

    public Component displayName() { return Component.translatable("coworld.mode." + name); }

    public Component description() { return Component.translatable("coworld.mode." + name + ".desc"); }

    /** Keeps only the recognized options, at valid values; missing ones default. */
    public CompoundTag sanitize(CompoundTag requested) {
        // Builds a new tag with exactly one entry per declared option and drops unknown keys. For
        // example, a UHC border of 750 becomes 1000 and a missing pvp_at becomes 15. A mode with
        // no options gets an empty tag.
        CompoundTag clean = new CompoundTag();
        for (ModeOption option : options) {
            int value = requested.contains(option.key()) ? requested.getInt(option.key()) : option.defaultValue();
            clean.putInt(option.key(), option.isValid(value) ? value : option.defaultValue());
        }
        return clean;
    }
}
