/*
 * Maps world summaries and setting ids to item icons and translated labels for the GUI. The hub
 * gets a lodestone, survival worlds are described by their generator, and other modes by their
 * GameKind's icon, name and color.
 */
package com.belrovio.coworld.client.gui;

import com.belrovio.coworld.game.GameKind;
import com.belrovio.coworld.net.WorldSummary;

import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

/** Shared icons and names for worlds, generators and game settings. */
public final class Visuals {

    /**
     * Generator ids; generatorName and generatorDescription build translation keys from the same
     * strings.
     */
    public static final String[] GENERATORS = {"normal", "large_biomes", "amplified", "flat", "void"};

    private Visuals() {}

    public static ItemStack generatorIcon(String generator) {
        // Any unknown id falls through to the grass block, the same as "normal".
        Item item = switch (generator) {
            case "large_biomes" -> Items.FILLED_MAP;
            case "amplified" -> Items.GOAT_HORN;
            case "flat" -> Items.MOSS_BLOCK;
            case "void" -> Items.ENDER_PEARL;
            default -> Items.GRASS_BLOCK;
        };
        return new ItemStack(item);
    }

    /**
     * The icon a world should show: the hub icon for the hub, the generator icon for a
     * survival world, the mode icon otherwise.
     */
    public static ItemStack worldIcon(WorldSummary world) {
        // The hub is checked first, so its mode and generator are ignored.
        if (world.isHub()) return hubIcon();
        GameKind kind = GameKind.byName(world.mode());
        return kind == GameKind.SURVIVAL
                ? generatorIcon(world.generator())
                : new ItemStack(kind.icon());
    }

    /** What a world is, for the line under its name. */
    public static Component worldKind(WorldSummary world) {
        GameKind kind = GameKind.byName(world.mode());
        return kind == GameKind.SURVIVAL
                ? generatorName(world.generator())
                : kind.displayName().copy().withStyle(s -> s.withColor(kind.color()));
    }

    public static ItemStack hubIcon() {
        return new ItemStack(Items.LODESTONE);
    }

    public static Component generatorName(String generator) {
        // For example, "flat" gives the key coworld.generator.flat, and the description adds
        // ".desc".
        return Component.translatable("coworld.generator." + generator);
    }

    public static Component generatorDescription(String generator) {
        return Component.translatable("coworld.generator." + generator + ".desc");
    }

    public static Component gameType(int id) {
        return GameType.byId(id).getShortDisplayName();
    }

    public static Component difficulty(int id) {
        // A negative id means the server's own difficulty rather than a fixed one.
        return id < 0 ? Component.translatable("coworld.difficulty.server") : Difficulty.byId(id).getDisplayName();
    }
}
