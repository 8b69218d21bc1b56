// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.StructureManager): structure lookups of a level.
package net.minecraft.world.level;

public class StructureManager {
    protected final LevelAccessor level;

    public StructureManager(LevelAccessor level) {
        this.level = level;
    }
}
