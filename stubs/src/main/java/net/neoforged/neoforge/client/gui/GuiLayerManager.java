// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.gui.GuiLayerManager): the ordered HUD layers, each wrapped in its render events.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GuiLayerManager {
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {}

    // The vanilla layers draw nothing here; they keep their place so mods can register around them.
    public final List<NamedLayer> layers = new ArrayList<>(List.of(
            new NamedLayer(VanillaGuiLayers.HOTBAR, (g, d) -> {}),
            new NamedLayer(VanillaGuiLayers.TITLE, (g, d) -> {}),
            new NamedLayer(VanillaGuiLayers.CHAT, (g, d) -> {}),
            new NamedLayer(VanillaGuiLayers.TAB_LIST, (g, d) -> {})));

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (NamedLayer layer : List.copyOf(layers)) {
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(graphics, deltaTracker, layer.name(), layer.layer())).isCanceled()) continue;
            layer.layer().render(graphics, deltaTracker);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(graphics, deltaTracker, layer.name(), layer.layer()));
        }
    }
}
