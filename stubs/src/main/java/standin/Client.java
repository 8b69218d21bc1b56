// Stand-in for Minecraft's client half in single player (the host's part): the local player and level mirror
// the server player, screens and HUD layers are rendered into the recording GuiGraphics and printed.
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

    /** Renders the open screen and prints its widgets and what it drew. */
    List<GuiGraphics.Drawn> renderScreen(boolean print) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == null) {
            if (print) host.print("[screen] none");
            return List.of();
        }
        GuiGraphics g = host.graphics();
        mc.screen.render(g, -1, -1, 0);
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
