// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.Gui): the in-game HUD as NeoForge's ordered layers.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.gui.GuiLayerManager;

public class Gui {
    private final Minecraft minecraft;
    public final GuiLayerManager layerManager = new GuiLayerManager();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (!minecraft.options.hideGui) layerManager.render(graphics, deltaTracker);
        // The boss bars the local player was sent, names at the top (the game's boss health overlay).
        int y = 3;
        for (var bar : net.minecraft.server.level.ServerBossEvent.SHOWN) {
            if (minecraft.player != null && bar.isVisible()
                    && bar.getPlayers().stream().anyMatch(p -> p.getUUID().equals(minecraft.player.getUUID()))) {
                graphics.drawString(minecraft.font, bar.getName(), 91, y, 0xFFFFFF);
                y += 19;
            }
        }
        minecraft.getToasts().render(graphics);
    }
}
