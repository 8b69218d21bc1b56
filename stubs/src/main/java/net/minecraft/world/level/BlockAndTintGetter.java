// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.BlockAndTintGetter): block reader with tint (no tint here).
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
