// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.components.DebugScreenOverlay): whether the F3 screen is shown.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    private boolean renderDebug;

    public boolean showDebugScreen() {
        return renderDebug;
    }

}
