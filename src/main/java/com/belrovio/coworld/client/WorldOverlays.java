package com.belrovio.coworld.client;

import com.belrovio.coworld.client.gui.Ui;
import com.belrovio.coworld.content.SmallInventory;
import com.belrovio.coworld.net.TemperaturePayload;
import com.belrovio.coworld.net.WaypointsPayload;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Three small presentation layers, kept together because they share one shape (server pushes,
 * client draws): the body-temperature gauge on the HUD, waypoint beacons with distance labels, and
 * the lock overlay on locked inventory slots. No content logic lives here - it only reads what the
 * server decided and sent.
 */
public final class WorldOverlays {
    /**
     * A body value of -1 means no reading. renderThermometer hides the gauge while the value is
     * negative.
     */
    private static TemperaturePayload temperature = new TemperaturePayload(-1, 0);
    private static List<WaypointsPayload.Waypoint> waypoints = List.of();

    private WorldOverlays() {}

    // --- state ----------------------------------------------------------------------------------

    static void setTemperature(TemperaturePayload payload) { temperature = payload; }

    static void setWaypoints(WaypointsPayload payload) { waypoints = payload.waypoints(); }

    /**
     * This restores exactly the initial state, so the gauge and beacons disappear until the server
     * sends again.
     */
    static void reset() {
        temperature = new TemperaturePayload(-1, 0);
        waypoints = List.of();
    }

    // --- body-temperature gauge (HUD, right of the hotbar) --------------------------------------

    static void renderThermometer(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        int temp = temperature.body();
        if (temp < 0 || mc.options.hideGui || mc.player == null || mc.player.isSpectator()) return;

        // Hang the gauge just right of the hotbar.
        int x = g.guiWidth() / 2 + 91 + 8;
        // The x offset of 91 is half the 182-pixel vanilla hotbar, and 8 more pixels leave a gap.
        int y = g.guiHeight() - 27;

        int color = temp <= 25 ? 0xFF5DA9E9               // freezing
                : temp >= 75 ? 0xFFE5534B                  // heat stress
                : temp <= 40 ? 0xFF7FC8E8                  // chilly
                : temp >= 60 ? 0xFFF2A23C                  // warming up
                : 0xFF4CC38A;                              // comfortable
        // At the extremes the whole gauge blinks, so "danger" reads without parsing a number.
        boolean danger = temp <= 10 || temp >= 90;
        // Integer division by 6 flips the parity every 6 game ticks, so the gauge blinks white
        // with a 12-tick period.
        if (danger && mc.level.getGameTime() / 6 % 2 == 0) color = 0xFFFFFFFF;

        // Mercury rises from the bulb: fill the tube up to the body temperature.
        int fill = Math.round(17 * temp / 100.0F);
        // The column's top edge moves with fill, and its bottom stays at the bulb.
        g.fill(x + 3, y + 1 + (17 - fill), x + 6, y + 19, color);      // mercury column
        g.fill(x + 2, y + 19, x + 7, y + 24, color);                   // mercury bulb
        g.fill(x + 1, y + 20, x + 8, y + 23, color);                   // around the bulb
        // The sprite is drawn last so the glass frame covers the mercury fills.
        g.blitSprite(Ui.sprite("hud/thermometer"), x, y, 9, 26);       // the glass over it all

        // A small chevron while the body is actively gaining or losing heat.
        if (temperature.trend() != 0) {
            String chevron = temperature.trend() > 0 ? "\u25B2" : "\u25BC";
            g.drawString(mc.font, chevron, x + 10, y + 8,
                    temperature.trend() > 0 ? 0xFFE8743B : 0xFF5DA9E9, true);
        }
    }

    // --- waypoint beacons + distance (world render) ---------------------------------------------

    static void renderWaypoints(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // This event fires once per render stage, so the stage filter draws beacons once per
        // frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || waypoints.isEmpty() || mc.level == null || mc.player == null) return;

        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        long time = mc.level.getGameTime();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        for (WaypointsPayload.Waypoint wp : waypoints) {
            // Waypoints in other dimensions are skipped by comparing dimension ids.
            if (!wp.dimension().equals(mc.level.dimension().location())) continue;
            Vec3 base = Vec3.atBottomCenterOf(wp.pos());
            double real = base.distanceTo(cam);
            // Beyond 96m the beam would clip, so pull it in along the same direction: it still
            // points the right way even when the geometry can't reach it.
            double shown = Math.min(real, 96.0);
            Vec3 draw = cam.add(base.subtract(cam).normalize().scale(shown));

            pose.pushPose();
            pose.translate(draw.x - cam.x, draw.y - cam.y, draw.z - cam.z);
            // Within 96m the scale is 1. At 192m it is 0.5: half the distance and half the size
            // keep the same apparent size. The max avoids dividing by zero at the base.
            float scale = (float) (shown / Math.max(real, 0.001));

            // Beacon column, scaled down by the pull-in so it keeps its apparent size.
            pose.pushPose();
            pose.scale(scale, scale, scale);
            // The shift is half a block, so the beam, which is built around a block-corner origin,
            // centers on the waypoint's base point.
            pose.translate(-0.5, 0.0, -0.5);
            BeaconRenderer.renderBeaconBeam(pose, buffers, BeaconRenderer.BEAM_LOCATION, partial,
                    1.0F, time, 0, 256, 0xFF000000 | wp.color(), 0.15F, 0.2F);
            pose.popPose();

            // Name + distance above the base, billboarded to the camera, see-through.
            label(pose, buffers, mc.font, camera, wp, real, scale);
            pose.popPose();
        }
        // Beams and labels are queued into the shared buffer, and one flush after the loop draws
        // them all.
        buffers.endBatch();
    }

    private static void label(PoseStack pose, MultiBufferSource buffers, Font font, Camera camera,
            WaypointsPayload.Waypoint wp, double real, float scale) {
        pose.pushPose();
        // The label height is scaled too, so it stays 2.5 blocks above the base as seen from the
        // camera.
        pose.translate(0.0, 2.5 * scale, 0.0);
        pose.mulPose(camera.rotation()); // face the player
        // Text grows with the true distance: 1x up to 30m, 2x at 60m, capped at 3x from 90m. The
        // pull-in scale is applied on top.
        float textScale = (float) Mth.clamp(real / 30.0, 1.0, 3.0) * 0.025F * scale;
        // The negative y flips the text upright, because font coordinates grow downward.
        pose.scale(textScale, -textScale, textScale);
        Matrix4f matrix = pose.last().pose();

        // Layout: "◆ NAME" (colored), then the distance in meters.
        Component title = Component.literal("◆ " + wp.name())
                .withStyle(s -> s.withColor(wp.color()));
        // The real distance is shown, not the pulled-in one.
        Component dist = Component.literal(Math.round(real) + " m")
                .withStyle(s -> s.withColor(0xC8CCDA));
        float x = -font.width(title) / 2.0F;
        font.drawInBatch(title, x, 0, 0xFFFFFFFF, false, matrix, buffers,
                Font.DisplayMode.SEE_THROUGH, 0x60000000, 0xF000F0);
        x = -font.width(dist) / 2.0F;
        font.drawInBatch(dist, x, 11, 0xFFFFFFFF, false, matrix, buffers,
                Font.DisplayMode.SEE_THROUGH, 0x60000000, 0xF000F0);
        pose.popPose();
    }

    // --- locked-slot overlay (every inventory screen) -------------------------------------------

    static void renderLockedSlots(ContainerScreenEvent.Render.Foreground event) {
        AbstractContainerScreen<?> screen = event.getContainerScreen();
        GuiGraphics g = event.getGuiGraphics();
        for (Slot slot : screen.getMenu().slots) {
            // Only slots backed by a player Inventory are checked. getContainerSlot gives the
            // index inside that inventory, not the menu index.
            if (slot.container instanceof Inventory inv
                    && SmallInventory.isLocked(inv, slot.getContainerSlot())) {
                g.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0xB0101018);
                Ui.glyph(g, Ui.ICON_LOCK, slot.x + 4, slot.y + 4, 0xFF8A90A8);
            }
        }
    }
}
