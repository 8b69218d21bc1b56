// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.StainedGlassBlock): coloured glass.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class StainedGlassBlock extends Block {
    /**
     * Takes no DyeColor, unlike Minecraft's constructor.
     */
    public StainedGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
