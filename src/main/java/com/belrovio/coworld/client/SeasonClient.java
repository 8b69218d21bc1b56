package com.belrovio.coworld.client;

import com.belrovio.coworld.client.gui.Ui;
import com.belrovio.coworld.content.SeasonContext;
import com.belrovio.coworld.content.Seasons;
import com.belrovio.coworld.net.WorldAmbiencePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.FoliageColor;
import net.minecraft.world.level.GrassColor;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

/**
 * Client side of the season loop: tints the leaves and grass, repaints the world when the season
 * turns, and draws the on-screen season indicator. Everything visual keys off the synced season,
 * so the color logic stays here and never leaks into the content classes.
 */
public final class SeasonClient {
    // Autumn has no single foliage value to borrow (every biome brings its own), so it uses a small
    // palette. Blocks pick among them by position, so a grove breaks up instead of turning one
    // solid color.
    private static final int[] AUTUMN_LEAVES = {
            0xFF7A2E, // orange
            0xF0463C, // red
            0xFFC93A, // gold
            0xD8692A, // rust
            0xFFA640  // amber
    };

    /** The latest season the renderer was asked to show (used to repaint on turnover). */
    private static int shownSeason = -1;

    private SeasonClient() {}

    /** Current season (0 = spring .. 3 = winter). */
    static int season() {
        return ClientWorldState.ambience().season();
    }

    /** Applies incoming ambience state. */
    static void onAmbience(WorldAmbiencePayload payload) {
        // The winter flag is refreshed on every payload, even when the season has not changed.
        SeasonContext.setClientWinter(payload.season() == Seasons.WINTER);
        // shownSeason starts at -1, so the first payload carrying a season from 0 to 3 always
        // triggers a repaint.
        if (payload.season() != shownSeason) {
            shownSeason = payload.season();
            Minecraft mc = Minecraft.getInstance();
            // Repaint the world: chunk vertices bake colors, so the turn needs a rebuild.
            if (mc.levelRenderer != null && mc.level != null) mc.levelRenderer.allChanged();
        }
    }

    static void registerColors(RegisterColorHandlersEvent.Block event) {
        event.register((state, level, pos, tint) -> grass(level, pos),
                Blocks.GRASS_BLOCK, Blocks.SHORT_GRASS, Blocks.TALL_GRASS, Blocks.FERN,
                Blocks.LARGE_FERN, Blocks.POTTED_FERN, Blocks.SUGAR_CANE);
        // Deciduous canopies follow the biome; conifers skip the autumn colors.
        event.register((state, level, pos, tint) ->
                        leaves(level, pos, level == null || pos == null
                                ? FoliageColor.getDefaultColor() : BiomeColors.getAverageFoliageColor(level, pos), true),
                Blocks.OAK_LEAVES, Blocks.JUNGLE_LEAVES, Blocks.ACACIA_LEAVES, Blocks.DARK_OAK_LEAVES,
                Blocks.VINE);
        event.register((state, level, pos, tint) ->
                        leaves(level, pos, FoliageColor.getBirchColor(), true),
                Blocks.BIRCH_LEAVES);
        event.register((state, level, pos, tint) ->
                        leaves(level, pos, FoliageColor.getMangroveColor(), true),
                Blocks.MANGROVE_LEAVES);
        event.register((state, level, pos, tint) ->
                        leaves(level, pos, FoliageColor.getEvergreenColor(), false),
                Blocks.SPRUCE_LEAVES);
    }

    private static int grass(BlockAndTintGetter level, BlockPos pos) {
        // A null level or position falls back to the default grass color before any seasonal
        // blend.
        int biome = level == null || pos == null
                ? GrassColor.getDefaultColor() : BiomeColors.getAverageGrassColor(level, pos);
        // Season 1 goes to default, and so does any value not yet synced, such as -1. Both return
        // the plain biome color.
        return switch (season()) {
            case Seasons.WINTER -> blend(biome, 0xDDE5EA, 0.6F);   // frosted over
            case Seasons.AUTUMN -> blend(biome, 0xA68A3E, 0.45F);  // dried and fading
            case Seasons.SPRING -> blend(biome, 0x72D34E, 0.18F);  // lifted by the rain
            default -> biome;                         // summer: full lushness
        };
    }

    private static int leaves(BlockAndTintGetter level, BlockPos pos, int biome, boolean deciduous) {
        return switch (season()) {
            case Seasons.WINTER -> blend(biome, 0xC8D4DC, deciduous ? 0.6F : 0.35F);   // frost, lighter on conifers
            case Seasons.AUTUMN -> deciduous
                    ? blend(biome, AUTUMN_LEAVES[autumnVariant(pos)], 0.88F)
                    : biome; // conifers hold their color
            case Seasons.SPRING -> blend(biome, 0x6FD84A, 0.15F);                      // fresh buds
            default -> biome;                                             // summer: vanilla
        };
    }

    /** Positional palette pick: a cheap spatial hash, stable per grove (no per-block noise). */
    private static int autumnVariant(BlockPos pos) {
        if (pos == null) return 0;
        // The shifts group blocks into 4x4 columns and 8-block-tall bands, so neighbors share a
        // color. Example: x=5, y=70, z=9 gives 1*31 + 8*7 + 2*17 = 121.
        int hash = (pos.getX() >> 2) * 31 + (pos.getZ() >> 2) * 17 + (pos.getY() >> 3) * 7;
        // floorMod keeps the index in 0..4 for negative coordinates, where % would go negative.
        // For the example, 121 mod 5 = 1, the red entry.
        return Math.floorMod(hash, AUTUMN_LEAVES.length);
    }

    /** Linear blend between two opaque 0xRRGGBB colors. */
    private static int blend(int from, int to, float t) {
        // A t of 0 returns from and 1 returns to, and casts truncate. Example: red 0x40 to 0xDD at
        // 0.6 gives 64 + 157*0.6 = 158.2, so 158.
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        // Only the low 24 bits are rebuilt, so any alpha byte in the inputs is dropped.
        return r << 16 | g << 8 | b;
    }

    /** Season indicator on the HUD, top-left: badge + translatable name + "day/length". */
    static void renderIndicator(GuiGraphics g) {
        var ambience = ClientWorldState.ambience();
        Minecraft mc = Minecraft.getInstance();
        // A negative season means no ambience has been received yet, so nothing is drawn.
        if (ambience.season() < 0 || mc.options.hideGui || mc.getDebugOverlay().showDebugScreen()) return;

        String name = Seasons.name(ambience.season());
        Component label = Component.translatable("coworld.season." + name)
                .append(Component.literal("  " + (ambience.seasonDay() + 1) + "/" + ambience.seasonDays())
                        .withStyle(s -> s.withColor(0x8A90A8)));
        // The 24 extra pixels reserve room for the color hairline and the 16-pixel badge ahead of
        // the label text.
        int width = 24 + mc.font.width(label);
        int x = 4;
        int y = 4;
        g.fill(x, y, x + width, y + 20, 0x90101018);
        g.fill(x, y, x + 2, y + 20, seasonColor(ambience.season())); // hairline of the season's color
        g.blitSprite(Ui.sprite("hud/season_" + name), x + 5, y + 2, 16, 16);
        g.drawString(mc.font, label, x + 25, y + 6, 0xFFEEF2FF, true);
    }

    private static int seasonColor(int season) {
        return switch (season) {
            case Seasons.SPRING -> 0xFF6FE0A8;
            case Seasons.SUMMER -> 0xFFF2C94C;
            case Seasons.AUTUMN -> 0xFFE8743B;
            // Winter and any out-of-range value share the last color.
            default -> 0xFF9FD8F5;
        };
    }
}
