// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen.WorldOptions): world seed helpers.
package net.minecraft.world.level.levelgen;

import java.util.OptionalLong;

import net.minecraft.util.RandomSource;

public class WorldOptions {
    private final long seed;

    public WorldOptions(long seed) {
        this.seed = seed;
    }

    public long seed() {
        return seed;
    }

    public static long randomSeed() {
        return RandomSource.create().nextLong();
    }

    /** A number is taken as it is, other text by its hash; blank text gives no seed. */
    public static OptionalLong parseSeed(String text) {
        text = text.trim();
        if (text.isEmpty()) return OptionalLong.empty();
        try {
            return OptionalLong.of(Long.parseLong(text));
        } catch (NumberFormatException e) {
            return OptionalLong.of(text.hashCode());
        }
    }
}
