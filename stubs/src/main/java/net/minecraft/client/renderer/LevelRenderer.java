// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.LevelRenderer): nothing is meshed, so nothing is rebuilt.
package net.minecraft.client.renderer;

public class LevelRenderer {
    public void allChanged() {
    }
}
