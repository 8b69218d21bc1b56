package com.belrovio.coworld.client;

import com.belrovio.coworld.CoWorld;
import com.belrovio.coworld.param.Parameters;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Enforces gating on the client-side providers, Xaero's minimap and JEI. While the active world
 * does not enable {@link Parameters#XAERO_MINIMAP}, the Xaero HUD layer ({@code xaerohud:hud}) and
 * Xaero's screens are cancelled; while it does not enable {@link Parameters#JEI}, JEI's screens are.
 */
@EventBusSubscriber(modid = CoWorld.MODID, value = Dist.CLIENT)
public final class ClientModGate {
    /**
     * Checked once at class load, when the mod list is already fixed, rather than on every event.
     */
    private static final boolean XAERO = ModList.get().isLoaded("xaerominimap");
    private static final boolean JEI = ModList.get().isLoaded("jei");
    private static final ResourceLocation XAERO_HUD = ResourceLocation.fromNamespaceAndPath("xaerohud", "hud");

    private ClientModGate() {}

    private static boolean xaeroLocked() {
        return XAERO && !ClientWorldState.isActive(Parameters.XAERO_MINIMAP);
    }

    /** Whether JEI is loaded but not allowed in the current world ({@link Parameters#JEI} inactive). */
    public static boolean jeiLocked() {
        return JEI && !ClientWorldState.isActive(Parameters.JEI);
    }

    /**
     * HIGHEST so the layer is cancelled before lower-priority listeners act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLayer(RenderGuiLayerEvent.Pre event) {
        if (XAERO_HUD.equals(event.getName()) && xaeroLocked()) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onOpen(ScreenEvent.Opening event) {
        // A null new screen has no class to match, so it always passes.
        if (event.getNewScreen() == null) return;
        String cls = event.getNewScreen().getClass().getName();
        // Matched by the package prefix of the screen class, which covers every screen of those
        // mods without linking against them.
        if ((cls.startsWith("xaero.") && xaeroLocked())
                || (cls.startsWith("mezz.jei.") && jeiLocked())) {
            event.setCanceled(true);
        }
    }
}
