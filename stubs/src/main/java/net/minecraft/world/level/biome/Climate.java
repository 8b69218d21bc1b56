// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.biome.Climate): climate sampling (no noise here).
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Climate {
    public static final class Sampler {
        /** Where a world's spawn search should look; the terrain is the same everywhere here, so the origin fits. */
        public BlockPos findSpawnPosition() {
            return BlockPos.ZERO;
        }
    }
}
