// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.EndPortalBlock): plain block type, no behaviour of its own here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class EndPortalBlock extends Block {
    public EndPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
