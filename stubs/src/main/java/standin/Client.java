// Stand-in for Minecraft's client half in single player (the host's part): the local player and level mirror
// the server player, screens and HUD layers are rendered into the recording GuiGraphics and printed, and a frame
// of the level draws its block entities, living entities and stage events, printing the text drawn in the world.
package standin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

final class Client {
    private final Host host;
    private ServerPlayer mirrored;
    private Screen shownScreen;
    private AbstractContainerMenu shownMenu;
    private final java.util.Set<Toast> shownToasts = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    Client(Host host) {
        this.host = host;
    }

    Player player() {
        return Minecraft.getInstance().player;
    }

    /** Points the client at this server player: a fresh client level and local player. */
    void attach(ServerPlayer p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) mc.setScreen(null);
        mirrored = p;
        mc.level = null;
        sync();
    }

    /** Copies the server player's level, position and state onto the client's. */
    void sync() {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer p = mirrored;
        if (p == null) return;
        if (mc.level == null || mc.level.dimension() != p.level().dimension()) {
            mc.level = new ClientLevel(p.serverLevel().getLevelData(), p.level().dimension(),
                    p.server.registryAccess(), p.level().dimensionTypeRegistration());
            mc.player = new LocalPlayer(mc.level, p.getGameProfile(),
                    new ClientPacketListener(command -> host.run("/" + command)));
            mc.level.players().add(mc.player);
        }
        LocalPlayer lp = mc.player;
        lp.moveTo(p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
        lp.setHealth(p.getHealth());
        lp.setPermissionLevel(p.server.getProfilePermissions(p.getGameProfile()));
        lp.getFoodData().setFoodLevel(p.getFoodData().getFoodLevel());
        lp.getInventory().replaceWith(p.getInventory());
        lp.getInventory().selected = p.getInventory().selected;
        if (mc.gameMode == null) mc.gameMode = new MultiPlayerGameMode();
        mc.gameMode.setLocalMode(p.gameMode.getGameModeForPlayer());
        menu(mc, p, lp);
    }

    /** The server's open chest menu shown as a screen over a client copy, as the open-screen and slot packets do;
     *  closing the screen closes the menu on the server, as the close packet does. */
    private void menu(Minecraft mc, ServerPlayer p, LocalPlayer lp) {
        if (p.containerMenu != shownMenu) {
            shownMenu = p.containerMenu;
            if (shownMenu instanceof ChestMenu chest) {
                mc.setScreen(new ContainerScreen(new ChestMenu(chest.getType(), chest.containerId, lp.getInventory(),
                        new SimpleContainer(chest.getRowCount() * 9), chest.getRowCount()), lp.getInventory(), p.menuTitle));
            }
        } else if (shownMenu instanceof ChestMenu && !(mc.screen instanceof ContainerScreen)) {
            p.closeContainer();
            shownMenu = p.containerMenu;
        }
        if (mc.screen instanceof ContainerScreen screen && shownMenu instanceof ChestMenu chest) {
            Container shown = screen.getMenu().getContainer();
            for (int i = 0; i < shown.getContainerSize(); i++) shown.setItem(i, chest.getContainer().getItem(i).copy());
        }
    }

    void tick() {
        sync();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) mc.screen.tick();
        renderScreen(false); // a frame per tick: screens that animate over time move on
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        // The game draws frames between ticks; screens that step with each frame move on here.
        if (mc.screen != null) mc.screen.render(host.graphics(), -1, -1, 0);
    }

    /** Tells a newly opened (or closed) screen and new toasts. */
    void flush() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != shownScreen) {
            host.print(mc.screen == null ? "[screen] closed"
                    : "[screen] " + mc.screen.getClass().getSimpleName() + ": " + mc.screen.getTitle().getString());
            shownScreen = mc.screen;
        }
        for (Toast toast : mc.getToasts().visible()) {
            if (!shownToasts.add(toast)) continue;
            GuiGraphics g = host.graphics();
            toast.render(g, mc.getToasts(), 0);
            StringBuilder text = new StringBuilder();
            for (GuiGraphics.Drawn d : g.drawn) if (d.text() != null && !d.text().isBlank() && !d.kind().equals("sprite")) text.append(text.length() > 0 ? " | " : "").append(d.text());
            host.print("[toast] " + text);
        }
    }

    List<GuiGraphics.Drawn> renderScreen(boolean print) {
        return renderScreen(print, -1, -1);
    }

    /** Renders the open screen with the mouse at x, y and prints its widgets and what it drew. */
    List<GuiGraphics.Drawn> renderScreen(boolean print, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == null) {
            if (print) host.print("[screen] none");
            return List.of();
        }
        GuiGraphics g = host.graphics();
        mc.screen.render(g, mouseX, mouseY, 0);
        if (print) {
            host.print("[screen] " + mc.screen.getClass().getSimpleName() + ": " + mc.screen.getTitle().getString());
            for (GuiEventListener child : mc.screen.children()) {
                if (child instanceof AbstractWidget w && w.visible) {
                    host.print("  [widget] " + w.getMessage().getString() + " @" + w.getX() + "," + w.getY()
                            + (w.active ? "" : " (inactive)"));
                }
            }
            printDrawn(g);
        }
        return g.drawn;
    }

    // Overworld daytime fog before any mod tints it (the plains biome's fog colour, 0xC0D8FF).
    private static final float FOG_R = 0.75F, FOG_G = 0.85F, FOG_B = 1.0F;
    private final java.util.Map<net.minecraft.world.level.block.entity.BlockEntityType<?>,
            net.minecraft.client.renderer.blockentity.BlockEntityRenderer<?>> blockEntityRenderers = new java.util.HashMap<>();

    /** One frame of the level as the game's renderer draws it, for the blocks and entities near the player (the
     *  client's copy of the level holds what the server's does): the fog colour, the block tints, block entities
     *  through their registered renderers, living entities with their name tags and render events, then the level
     *  stage. Prints the fog, the tints and the text drawn in the world. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void renderWorld() {
        Minecraft mc = Minecraft.getInstance();
        if (mirrored == null || mc.player == null) return;
        net.minecraft.server.level.ServerLevel level = mirrored.serverLevel();
        net.minecraft.client.Camera camera = new net.minecraft.client.Camera();
        camera.setup(level, mc.player, false, false, 0);
        var fog = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ViewportEvent.ComputeFogColor(camera, 0, FOG_R, FOG_G, FOG_B));
        host.print(String.format("[world] fog #%02X%02X%02X", Math.round(fog.getRed() * 255), Math.round(fog.getGreen() * 255), Math.round(fog.getBlue() * 255)));
        mc.font.drawn.clear();
        var pose = new com.mojang.blaze3d.vertex.PoseStack();
        var buffers = mc.renderBuffers().bufferSource();
        net.minecraft.world.phys.Vec3 cam = camera.getPosition();
        java.util.Set<String> tints = new java.util.LinkedHashSet<>();
        net.minecraft.core.BlockPos at = mc.player.blockPosition();
        for (net.minecraft.core.BlockPos pos : net.minecraft.core.BlockPos.betweenClosed(at.offset(-8, -8, -8), at.offset(8, 8, 8))) {
            var state = level.getBlockState(pos);
            int tint = mc.getBlockColors().getColor(state, level, pos, 0);
            if (tint != -1) tints.add(String.format("[world] tint %s #%06X", state.getBlock(), tint & 0xFFFFFF));
            var be = level.getBlockEntity(pos);
            var provider = be == null ? null : Boot.BLOCK_ENTITY_RENDERERS.get(be.getType());
            if (provider == null) continue;
            var renderer = (net.minecraft.client.renderer.blockentity.BlockEntityRenderer) blockEntityRenderers.computeIfAbsent(be.getType(),
                    t -> provider.create(new net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context(mc.font)));
            pose.pushPose();
            pose.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
            renderer.render(be, 0, pose, buffers, net.minecraft.client.renderer.LightTexture.FULL_BRIGHT, 0);
            pose.popPose();
        }
        tints.forEach(host::print);
        for (net.minecraft.world.entity.Entity e : level.getAllEntities()) {
            if (!(e instanceof net.minecraft.world.entity.LivingEntity living) || e == mirrored || e.distanceToSqr(mc.player) > 64 * 64) continue;
            pose.pushPose();
            pose.translate(e.getX() - cam.x, e.getY() - cam.y, e.getZ() - cam.z);
            // The name tag above players and entities showing their name, as the entity renderer asks.
            var tag = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderNameTagEvent(e, e.getDisplayName()));
            if (tag.canRender().isTrue() || tag.canRender().isDefault() && (e instanceof Player || e.shouldShowName())) {
                pose.pushPose();
                pose.translate(0, e.getBbHeight() + 0.5, 0);
                pose.scale(0.025F, -0.025F, 0.025F);
                mc.font.drawInBatch(tag.getContent(), -mc.font.width(tag.getContent()) / 2F, 0, 0x20FFFFFF, false, pose.last().pose(),
                        buffers, net.minecraft.client.gui.Font.DisplayMode.SEE_THROUGH, 0, net.minecraft.client.renderer.LightTexture.FULL_BRIGHT);
                pose.popPose();
            }
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderLivingEvent.Post(living, 0, pose, buffers,
                    net.minecraft.client.renderer.LightTexture.FULL_BRIGHT));
            pose.popPose();
        }
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderLevelStageEvent(
                net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, DeltaTracker.ONE, camera));
        for (GuiGraphics.Drawn d : mc.font.drawn) host.print("[world] " + d.text());
    }

    void renderHud() {
        GuiGraphics g = host.graphics();
        Minecraft.getInstance().gui.render(g, DeltaTracker.ONE);
        host.print("[hud]");
        printDrawn(g);
    }

    private void printDrawn(GuiGraphics g) {
        List<String> lines = new ArrayList<>();
        for (GuiGraphics.Drawn d : g.drawn) {
            if (d.text() != null && !d.text().isBlank() && !d.kind().equals("sprite")) lines.add("  [" + d.kind() + "] " + d.text() + " @" + d.x() + "," + d.y());
        }
        lines.forEach(host::print);
    }

    /** Clicks a widget whose label holds the text, else drawn text holding it, else nothing. */
    boolean click(String label) {
        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.screen;
        if (screen == null) return false;
        List<GuiGraphics.Drawn> drawn = renderScreen(false);
        for (GuiEventListener child : List.copyOf(screen.children())) {
            if (child instanceof AbstractWidget w && w.visible && w.getMessage().getString().contains(label)) {
                return click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
            }
        }
        for (GuiGraphics.Drawn d : drawn) {
            if (d.text() != null && d.text().contains(label)) {
                return click(d.x() + Math.max(1, d.width()) / 2.0, d.y() + Math.max(1, d.height()) / 2.0);
            }
        }
        return false;
    }

    boolean click(double x, double y) {
        return click(x, y, 0);
    }

    /** Button 0 is the left mouse button, 1 the right. */
    boolean click(double x, double y, int button) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) return false;
        boolean handled = screen.mouseClicked(x, y, button);
        if (Minecraft.getInstance().screen == screen) screen.mouseReleased(x, y, button);
        return handled;
    }
}
