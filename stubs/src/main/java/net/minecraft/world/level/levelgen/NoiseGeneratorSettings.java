// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen.NoiseGeneratorSettings): the terrain's rock, fluid, sea level and floor.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public record NoiseGeneratorSettings(BlockState defaultBlock, BlockState defaultFluid, int seaLevel, int minY) {
}
