/*
 * Sends client payloads to the server and routes server payloads to client state or screens. State
 * payloads such as ambience, economy, toasts, HUD, temperature, waypoints and world state go
 * straight into holder classes. Screen payloads refresh the matching screen in place when it is
 * open. Otherwise, depending on the handler, they open a new screen or are dropped. Every handler
 * reads Minecraft.getInstance().screen, so the outcome depends on what the player has open when
 * the packet arrives.
 */
package com.belrovio.coworld.client;

import com.belrovio.coworld.client.gui.AccessScreen;
import com.belrovio.coworld.client.gui.ClaimMapScreen;
import com.belrovio.coworld.client.gui.CwToast;
import com.belrovio.coworld.client.gui.ForgeScreen;
import com.belrovio.coworld.client.gui.GameMenuScreen;
import com.belrovio.coworld.client.gui.ProgressScreen;
import com.belrovio.coworld.client.gui.TeamsScreen;
import com.belrovio.coworld.client.gui.TradeScreen;
import com.belrovio.coworld.client.gui.WorldSettingsScreen;
import com.belrovio.coworld.client.gui.WorldsScreen;
import com.belrovio.coworld.net.ActionResultPayload;
import com.belrovio.coworld.net.ClaimPayloads;
import com.belrovio.coworld.net.EconomyPayload;
import com.belrovio.coworld.net.ForgePayloads;
import com.belrovio.coworld.net.GameHudPayload;
import com.belrovio.coworld.net.GameMenuPayload;
import com.belrovio.coworld.net.ProgressPayload;
import com.belrovio.coworld.net.TeamPayloads;
import com.belrovio.coworld.net.TemperaturePayload;
import com.belrovio.coworld.net.ToastPayload;
import com.belrovio.coworld.net.TradePayloads;
import com.belrovio.coworld.net.WaypointsPayload;
import com.belrovio.coworld.net.WorldAccessPayload;
import com.belrovio.coworld.net.WorldAmbiencePayload;
import com.belrovio.coworld.net.WorldListPayload;
import com.belrovio.coworld.net.WorldSettingsPayload;
import com.belrovio.coworld.net.WorldStatePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client packet sends and handlers. The handlers are plain static methods that touch client-only
 * classes (screens, overlays), so they are only linked on the physical client.
 */
public final class ClientNet {
    private ClientNet() {}

    /** Sends a payload to the server. */
    public static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    /**
     * forUI plays the click non-positionally at pitch 1.0, so the player's position does not
     * matter.
     */
    public static void playClick() {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /**
     * The payload is stored before SeasonClient is notified, so ClientWorldState.ambience()
     * already returns it during onAmbience. The Blood Moon blend then moves toward the new flag by
     * at most 0.01 per client tick.
     */
    public static void handleAmbience(WorldAmbiencePayload payload) {
        ClientWorldState.updateAmbience(payload);
        SeasonClient.onAmbience(payload);
    }

    public static void handleEconomy(EconomyPayload payload) {
        EconomyClient.update(payload);
    }

    public static void handleToast(ToastPayload payload) {
        EconomyClient.toast(payload);
    }

    /**
     * Trade and progress payloads replace whatever screen is open, not only an empty one.
     */
    public static void handleTrade(TradePayloads.Data payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof TradeScreen screen) screen.update(payload);
        else mc.setScreen(new TradeScreen(payload));
    }

    public static void handleProgress(ProgressPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof ProgressScreen screen) screen.update(payload);
        else mc.setScreen(new ProgressScreen(payload));
    }

    public static void handleGameHud(GameHudPayload payload) {
        GameHud.update(payload);
    }

    /**
     * A new menu opens only when no screen is open; if another screen is showing, the payload is
     * dropped.
     */
    public static void handleGameMenu(GameMenuPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof GameMenuScreen screen) screen.update(payload);
        else if (mc.screen == null) mc.setScreen(new GameMenuScreen(payload));
    }

    public static void handleTeams(TeamPayloads.Screen payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof TeamsScreen screen) screen.update(payload);
        else if (mc.screen == null) mc.setScreen(new TeamsScreen(payload));
    }

    public static void handleClaimMap(ClaimPayloads.Map payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof ClaimMapScreen screen) screen.update(payload);
        else if (mc.screen == null) mc.setScreen(new ClaimMapScreen(payload));
    }

    /**
     * The access screen is refreshed only when its world id matches the payload's. Otherwise a new
     * AccessScreen opens only on top of a WorldsScreen, which becomes its parent. With any other
     * screen open, including an AccessScreen for another world, the payload is ignored.
     */
    public static void handleWorldAccess(WorldAccessPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof AccessScreen screen && screen.worldId().equals(payload.worldId()))
            screen.update(payload);
        else if (mc.screen instanceof WorldsScreen parent)
            mc.setScreen(new AccessScreen(parent, payload));
    }

    public static void handleForgeOpen(ForgePayloads.Open payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof ForgeScreen screen) screen.updateRecipes(payload);
        else if (mc.screen == null) mc.setScreen(new ForgeScreen(payload));
    }

    /**
     * Start and Result are ignored unless a ForgeScreen is open.
     */
    public static void handleForgeStart(ForgePayloads.Start payload) {
        if (Minecraft.getInstance().screen instanceof ForgeScreen screen) screen.begin(payload);
    }

    public static void handleForgeResult(ForgePayloads.Result payload) {
        if (Minecraft.getInstance().screen instanceof ForgeScreen screen) screen.reveal(payload);
    }

    public static void handleTemperature(TemperaturePayload payload) {
        WorldOverlays.setTemperature(payload);
    }

    public static void handleWaypoints(WaypointsPayload payload) {
        WorldOverlays.setWaypoints(payload);
    }

    /**
     * A world id different from the stored one arms the arrival banner, whose start time is taken
     * only once the world is visible.
     */
    public static void handleWorldState(WorldStatePayload payload) {
        ClientWorldState.update(payload);
    }

    /**
     * An open WorldsScreen is updated. A WorldSettingsScreen opened from a WorldsScreen has its
     * parent updated. An open AccessScreen keeps the list out. With nothing open, a new parentless
     * WorldsScreen is filled and then shown. Any other open screen discards the payload.
     */
    public static void handleWorldList(WorldListPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof WorldsScreen screen) screen.update(payload);
        else if (mc.screen instanceof WorldSettingsScreen settings
                && settings.parent() instanceof WorldsScreen parent) parent.update(payload);
        else if (!(mc.screen instanceof AccessScreen)) {
            if (mc.screen == null) {
                WorldsScreen list = new WorldsScreen(null);
                list.update(payload);
                mc.setScreen(list);
            }
            // any other open screen wins over late data
        }
    }

    /**
     * Always replaces the current screen. The parent is the open WorldsScreen or, failing that, a
     * new parentless one that receives no list here.
     */
    public static void handleWorldSettings(WorldSettingsPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(WorldSettingsScreen.edit(
                mc.screen instanceof WorldsScreen parent ? parent : new WorldsScreen(null),
                payload.settings()));
    }

    /**
     * The toast always shows, and a waiting settings screen learns the outcome. closeMenu closes
     * only a worlds or settings screen. When a player exists, success plays the orb pickup at
     * pitch 1.4 and failure the villager refusal at 1.0, both at volume 0.4.
     */
    public static void handleActionResult(ActionResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        CwToast.show(Component.translatable(payload.success() ? "coworld.toast.ok"
                : "coworld.toast.error"), payload.message(), payload.success());
        if (mc.screen instanceof WorldSettingsScreen settings && settings.isWaiting())
            settings.onResult(payload.success());
        if (payload.closeMenu() && (mc.screen instanceof WorldsScreen
                || mc.screen instanceof WorldSettingsScreen)) mc.setScreen(null);
        if (mc.player != null) {
            mc.player.playSound(payload.success() ? SoundEvents.EXPERIENCE_ORB_PICKUP
                    : SoundEvents.VILLAGER_NO, 0.4F, payload.success() ? 1.4F : 1.0F);
        }
    }
}
