// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.NetherPortalBlock): plain block type, no behaviour of its own here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class NetherPortalBlock extends Block {
    public NetherPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
