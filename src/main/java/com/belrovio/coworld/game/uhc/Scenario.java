/*
 * Defines the UHC scenarios as an enum in which each constant's ordinal picks one bit of an int
 * mask and each constant holds a lazily resolved icon item. The static helpers convert between
 * masks and constants, and key() lowercases the constant name to build the translation keys for
 * the name and description. Because bits follow declaration order, reordering the constants would
 * change which scenario a stored mask selects.
 */
package com.belrovio.coworld.game.uhc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * The UHC scenarios, each stored as one bit of the {@code scenarios} option's bitmask,
 * keyed by the enum ordinal.
 */
public enum Scenario {
    CUTCLEAN(() -> Items.IRON_INGOT),
    TIMBER(() -> Items.IRON_AXE),
    VEIN_MINER(() -> Items.DIAMOND_PICKAXE),
    HASTEY_BOYS(() -> Items.GOLDEN_PICKAXE),
    TIME_BOMB(() -> Items.TNT),
    FIRELESS(() -> Items.FLINT_AND_STEEL),
    NO_FALL(() -> Items.FEATHER),
    BOWLESS(() -> Items.BOW),
    RODLESS(() -> Items.FISHING_ROD),
    DIAMONDLESS(() -> Items.DIAMOND),
    GOLDLESS(() -> Items.GOLD_INGOT),
    BLOOD_DIAMONDS(() -> Items.REDSTONE),
    DOUBLE_ORES(() -> Items.RAW_IRON),
    SWITCHEROO(() -> Items.ENDER_PEARL),
    BACKPACKS(() -> Items.CHEST),
    NO_NETHER(() -> Items.OBSIDIAN);

    /** CutClean + Timber + Hasty Boys. */
    public static final int DEFAULT_MASK = bit(CUTCLEAN) | bit(TIMBER) | bit(HASTEY_BOYS);

    /**
     * Resolved only when icon() is called, so the item is looked up on use rather than when the
     * enum initialises.
     */
    private final Supplier<Item> icon;

    Scenario(Supplier<Item> icon) {
        this.icon = icon;
    }

    public static int bit(Scenario scenario) {
        // Ordinal n gives bit 2^n; HASTEY_BOYS has ordinal 3 and gives 8, so DEFAULT_MASK is 1 | 2
        // | 8 = 11.
        return 1 << scenario.ordinal();
    }

    public boolean in(int mask) {
        return (mask & bit(this)) != 0;
    }

    public Item icon() {
        return icon.get();
    }

    public String key() {
        // Locale.ROOT keeps the key stable regardless of the server's default locale, e.g.
        // VEIN_MINER gives "vein_miner".
        return name().toLowerCase(Locale.ROOT);
    }

    public Component displayName() {
        return Component.translatable("coworld.scenario." + key());
    }

    public Component description() {
        return Component.translatable("coworld.scenario." + key() + ".desc");
    }

    public static List<Scenario> of(int mask) {
        List<Scenario> out = new ArrayList<>();
        // Results follow declaration order, which is the order the scenario lists in begin() and
        // hud() display.
        for (Scenario scenario : values()) {
            if (scenario.in(mask)) out.add(scenario);
        }
        return out;
    }

    /** One bit per scenario — the mask that turns them ALL on. */
    public static int allMask() {
        // With 16 constants this is (1 << 16) - 1 = 65535; the formula only fits an int while
        // there are at most 31 constants.
        return (1 << values().length) - 1;
    }
}
