// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.biome.BiomeManager): biome lookup with a hashed seed.
package net.minecraft.world.level.biome;

import com.google.common.hash.Hashing;

public class BiomeManager {
    /** The seed hashed with SHA-256, as the game hands it to biome zoom. */
    public static long obfuscateSeed(long seed) {
        return Hashing.sha256().hashLong(seed).asLong();
    }
}
