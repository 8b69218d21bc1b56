// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.GrassColor): no colormap here, so the temperate grass tint.
package net.minecraft.world.level;

public class GrassColor {
    public static int getDefaultColor() {
        return 0x91BD59;
    }
}
