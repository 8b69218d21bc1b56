// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.material.LavaFluid): lava, source or flowing.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LavaFluid extends FlowingFluid {
    public LavaFluid(boolean source) {
        super(source);
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        // The fluid's level is dropped here, while Minecraft sets the block's LEVEL from it.
        return Blocks.LAVA.defaultBlockState();
    }
}
