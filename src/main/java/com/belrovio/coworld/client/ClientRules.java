package com.belrovio.coworld.client;

import com.belrovio.coworld.param.Parameters;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;

/** Client-side rule hooks, registered on the game bus. */
final class ClientRules {
    private ClientRules() {}

    static void register() {
        // Hide player nametags while the active world flags HIDDEN_NAMETAGS.
        NeoForge.EVENT_BUS.addListener((RenderNameTagEvent e) -> {
            // Only players. Other entities' nametags are left to vanilla.
            if (e.getEntity() instanceof Player && ClientWorldState.isActive(Parameters.HIDDEN_NAMETAGS))
                e.setCanRender(TriState.FALSE);
        });
        // Hide the Tab list while the active world flags HIDDEN_TABLIST.
        NeoForge.EVENT_BUS.addListener((RenderGuiLayerEvent.Pre e) -> {
            if (e.getName().equals(VanillaGuiLayers.TAB_LIST)
                    && ClientWorldState.isActive(Parameters.HIDDEN_TABLIST))
                e.setCanceled(true);
        });
        // Floating health bars, drawn after each living entity renders.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, RenderLivingEvent.Post.class,
                e -> HealthBars.render(e));
        // Blood Moon: tint the fog red by the eased blend.
        NeoForge.EVENT_BUS.addListener((ViewportEvent.ComputeFogColor e) -> {
            float blood = ClientWorldState.bloodMoon((float) e.getPartialTick());
            if (blood > 0F) {
                // The blend (0..1) is scaled by 0.8, so a full Blood Moon keeps 20% of the normal
                // fog. For example, blend 1 with red 0.7 gives 0.7 + 0.8 × (0.22 − 0.7) = 0.316.
                e.setRed(Mth.lerp(blood * 0.8F, e.getRed(), 0.22F));
                e.setGreen(Mth.lerp(blood * 0.8F, e.getGreen(), 0.02F));
                e.setBlue(Mth.lerp(blood * 0.8F, e.getBlue(), 0.03F));
            }
        });
        // Per tick: advance the ambience blend, and block sprinting where NO_SPRINT is active.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> {
            Minecraft mc = Minecraft.getInstance();
            // Runs even without a player, so the blend keeps easing between worlds.
            ClientWorldState.tickAmbience();
            if (mc.player != null && ClientWorldState.isActive(Parameters.NO_SPRINT)) {
                // Both the key and the flag are cleared. Releasing only the key leaves a sprint
                // already running, and clearing only the flag lets a held key start it again.
                mc.options.keySprint.setDown(false);
                mc.player.setSprinting(false);
            }
        });
    }
}
