// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.SoundType): a block's sound set (no sounds are played here).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType WOOD = new SoundType();
    public static final SoundType STONE = new SoundType();
    public static final SoundType ANVIL = new SoundType();
    public static final SoundType AMETHYST = new SoundType();
    public static final SoundType DEEPSLATE = new SoundType();
    public static final SoundType ANCIENT_DEBRIS = new SoundType();
}
