// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.entity.Hopper): something that pulls items from above.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.Container;

public interface Hopper extends Container {
    double getLevelX();

    double getLevelY();

    double getLevelZ();
}
