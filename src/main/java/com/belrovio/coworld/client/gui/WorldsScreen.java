/*
 * Shows a two-column world browser filled from a server-sent world list, which may arrive after
 * the screen opens and be replaced later through update. init lays out the panel geometry and the
 * buttons from the screen size, and every render and input method reads those fields, so positions
 * are only valid after init. The selection is kept as a world id rather than an index, and
 * selected() resolves it against the current list, so button state, the detail pane and actions
 * follow it across list refreshes. Join, settings, access and delete go to the server as
 * MenuActionPayload messages carrying that id, while the claims and teams shortcuts close the
 * screen and run a chat command.
 */
package com.belrovio.coworld.client.gui;

import com.belrovio.coworld.client.ClientNet;
import com.belrovio.coworld.client.ClientWorldState;
import com.belrovio.coworld.game.GameKind;
import com.belrovio.coworld.net.MenuActionPayload;
import com.belrovio.coworld.net.WorldListPayload;
import com.belrovio.coworld.net.WorldSummary;
import com.belrovio.coworld.param.Parameters;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The CoWorld menu. Two columns inside a panel: the world list on the left, the selected
 * world's details on the right. It is built from the server's {@link WorldListPayload};
 * management controls are only shown to players who may manage worlds. The game keeps
 * running while it is open.
 */
public class WorldsScreen extends Screen {
    /**
     * Null until the server's list arrives; rendering, clicks and scrolling treat null as the
     * loading state.
     */
    @Nullable private WorldListPayload data;
    /**
     * May name a world absent from the current list, in which case selected() yields null.
     */
    private String selectedId;
    /**
     * Pixel offset of the list, kept between 0 and maxScroll() by every writer.
     */
    private double scroll;
    /**
     * Set when a left click lands on the scrollbar strip and cleared on release; while set, drags
     * move the thumb and the thumb is drawn with its hover sprite.
     */
    private boolean draggingScrollbar;

    // Laid out once from the panel bounds; the list and detail pane tile the content area.
    private int left, top, panelWidth, panelHeight;
    private int listX, listY, listW, listH;
    private int detailX, detailW;

    /**
     * Assigned in init; updateButtons dereferences them, so it must not run before init.
     */
    private CwButton joinButton, settingsButton, deleteButton, createButton, accessButton;

    /**
     * Time in milliseconds of the last click on a list card, used for double-click detection.
     */
    private long lastClick;

    /**
     * Card i starts 37 * i pixels below the list top before scrolling.
     */
    private static final int CARD_HEIGHT = 34;
    private static final int CARD_GAP = 3;

    public WorldsScreen(@Nullable WorldListPayload data) {
        super(Component.translatable("coworld.menu.title"));
        this.data = data;
    }

    /** Server data pushed (possibly again) while the screen is open. */
    public void update(WorldListPayload newData) {
        // Kept so the incoming list can be compared against the old one.
        WorldListPayload previous = data;
        this.data = newData;
        // After a create, select and reveal the newly-added world.
        if (previous != null) {
            for (WorldSummary world : newData.worlds()) {
                // A world counts as new when no entry of the previous list has its id. If several
                // are new, the last one in list order keeps the selection. The scroll target is
                // its index times 37, so index 5 scrolls to 185, capped at maxScroll.
                boolean wasNew = previous.worlds().stream().noneMatch(w -> w.id().equals(world.id()));
                if (wasNew) {
                    selectedId = world.id();
                    scroll = Math.max(0, Math.min(maxScroll(),
                            newData.worlds().indexOf(world) * (CARD_HEIGHT + CARD_GAP)));
                }
            }
        }
        // Clamped again because the list may have shrunk; before init has run, listH is still
        // zero, so the bound is the whole content height.
        scroll = Mth.clamp(scroll, 0, maxScroll());
        // Falls back to the player's current world when nothing was selected or the selected world
        // has disappeared.
        if (selectedId == null || newData.worlds().stream().noneMatch(w -> w.id().equals(selectedId))) {
            selectedId = newData.currentWorld();
        }
        // Only rebuilt once the screen is shown; rebuildWidgets reruns init, so buttons and
        // shortcuts reflect the new data and permissions.
        if (minecraft != null) rebuildWidgets();
    }

    /**
     * Empty while loading, so callers need no null check.
     */
    public List<WorldSummary> worlds() { return data == null ? List.of() : data.worlds(); }
    public void select(String worldId) { this.selectedId = worldId; }

    /**
     * The screen is closed first, then the command goes out over the player's connection; with no
     * player present it only closes.
     */
    private void openWorldScreen(String command) {
        minecraft.setScreen(null);
        if (minecraft.player != null) minecraft.player.connection.sendCommand(command);
    }

    @Override
    protected void init() {
        // Fit the panel to the current GUI scale (roomier at small scales).
        panelWidth = Math.min(width - 16, 460);
        panelHeight = Math.min(height - 16, 290);
        // Centres the panel: a 480 by 320 GUI gives a 460 by 290 panel at left 10, top 15.
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        listX = left + 10;
        listY = top + 38;
        // The list takes 52 percent of the panel width, 239 pixels for a 460-wide panel. Its
        // height leaves 38 pixels for the header and 34 for the footer.
        listW = (int)(panelWidth * 0.52);
        listH = panelHeight - 38 - 34;
        // The detail pane starts 10 pixels right of the list and runs to 10 pixels inside the
        // panel's right edge.
        detailX = listX + listW + 10;
        detailW = (left + panelWidth - 10) - detailX;

        // Defaults the selection to the current world on first layout; a later rebuild keeps the
        // existing choice.
        if (data != null && selectedId == null) selectedId = data.currentWorld();

        int footerY = top + panelHeight - 27;
        createButton = addRenderableWidget(new CwButton(listX, footerY, 110, 18,
                Component.translatable("coworld.menu.create"), CwButton.Style.NORMAL,
                () -> minecraft.setScreen(new ModeSelectScreen(this))).glyph(Ui.ICON_PLUS));
        // Create is still constructed when hidden, because the shortcut layout below reads its
        // visibility.
        createButton.visible = data != null && data.canManage();

        // Gated shortcuts: only the features active in this world are shown, and their position
        // depends on whether Create is present. They share the middle of the footer and size
        // to fit, dropping their icon (leaving the label) when the label would not fit,
        // so they stay clear of each other and of Create and Done.
        List<CwButton> shortcuts = new ArrayList<>();
        // Events additionally needs permission level 2 on the client player.
        if (ClientWorldState.isActive(Parameters.ADMIN_EVENTS) && minecraft.player != null
                && minecraft.player.hasPermissions(2)) {
            shortcuts.add(new CwButton(0, footerY, 80, 18, Component.translatable("coworld.menu.events"),
                    CwButton.Style.NORMAL, () -> minecraft.setScreen(new EventsScreen(this)))
                    .glyph(Ui.ICON_GEAR));
        }
        if (ClientWorldState.isActive(Parameters.CLAIMS)) {
            shortcuts.add(new CwButton(0, footerY, 80, 18, Component.translatable("coworld.menu.claims"),
                    CwButton.Style.NORMAL, () -> openWorldScreen("claim map"))
                    .glyph(Ui.ICON_HERE));
        }
        if (ClientWorldState.isActive(Parameters.TEAMS)) {
            shortcuts.add(new CwButton(0, footerY, 80, 18, Component.translatable("coworld.menu.teams"),
                    CwButton.Style.NORMAL, () -> openWorldScreen("teams"))
                    .glyph(Ui.ICON_PLAYER));
        }
        if (!shortcuts.isEmpty()) {
            int roomLeft = createButton.visible ? listX + 110 + 6 : left + 10;
            int roomRight = left + panelWidth - 10 - 70 - 6;
            // Shortcuts split the space between Create (or the panel edge) and Done evenly, with
            // 4-pixel gaps and at most 80 pixels each, and are right-aligned against Done. With
            // Create shown on a 460 panel the room is 248 pixels, so three shortcuts get 78 each,
            // the first starts 132 pixels in, and the last ends exactly at roomRight.
            int each = Math.min(80, (roomRight - roomLeft) / shortcuts.size() - 4);
            int x = roomRight - shortcuts.size() * (each + 4) + 4;
            for (CwButton shortcut : shortcuts) {
                shortcut.setX(x);
                shortcut.setWidth(each);
                // With a 78-wide button, a label wider than 57 pixels loses its icon.
                if (font.width(shortcut.getMessage()) + 13 + 8 > each) shortcut.glyph(null);
                addRenderableWidget(shortcut);
                x += each + 4;
            }
        }
        // Done is always present, 70 pixels wide, against the right edge.
        addRenderableWidget(new CwButton(left + panelWidth - 10 - 70, footerY, 70, 18,
                Component.translatable("gui.done"), CwButton.Style.NORMAL, this::onClose));

        // Detail pane action buttons, anchored above the footer.
        int actionY = top + panelHeight - 34 - 22 - 24;
        // The action block sits 80 pixels above the panel bottom: Join on its own row, then a
        // second row 24 pixels lower.
        joinButton = addRenderableWidget(new CwButton(detailX, actionY, detailW, 20,
                Component.translatable("coworld.menu.join"), CwButton.Style.PRIMARY,
                () -> action(MenuActionPayload.Action.JOIN)).glyph(Ui.ICON_ARROW));

        // Settings and Access share the second row after reserving 20 pixels for delete and 8 for
        // gaps; a 200-wide pane gives each 86 pixels.
        int half = (detailW - 20 - 8) / 2;
        settingsButton = addRenderableWidget(new CwButton(detailX, actionY + 24, half, 18,
                Component.translatable("coworld.menu.settings"), CwButton.Style.NORMAL,
                () -> action(MenuActionPayload.Action.SETTINGS)).glyph(Ui.ICON_GEAR));
        accessButton = addRenderableWidget(new CwButton(detailX + half + 4, actionY + 24, half, 18,
                Component.translatable("coworld.menu.access"), CwButton.Style.NORMAL,
                () -> action(MenuActionPayload.Action.ACCESS)).glyph(Ui.ICON_LOCK));
        deleteButton = addRenderableWidget(new CwButton(detailX + detailW - 20, actionY + 24, 20, 18,
                Component.empty(), CwButton.Style.DANGER, this::confirmDelete).glyph(Ui.ICON_TRASH));
        // Sets initial visibility and labels; it must come after all four action buttons exist.
        updateButtons();
    }

    /**
     * Recomputes button state from the current selection; called from init and after each list
     * click.
     */
    private void updateButtons() {
        WorldSummary selected = selected();
        boolean manage = data != null && data.canManage();
        joinButton.visible = selected != null;
        // Flag 8 marks a world the player may enter.
        joinButton.active = selected != null && !selected.id().equals(data.currentWorld())
                && selected.has(WorldSummary.CAN_ENTER);
        // The label shows why Join is disabled: the player is already there, or the world cannot
        // be entered.
        joinButton.setMessage(selected != null && selected.id().equals(data.currentWorld())
                ? Component.translatable("coworld.menu.here")
                : selected != null && !selected.has(WorldSummary.CAN_ENTER)
                        ? Component.translatable("coworld.menu.closed")
                        : Component.translatable("coworld.menu.join"));
        // The hub cannot be configured, access-controlled or deleted here, and these controls also
        // need manage rights.
        settingsButton.visible = manage && selected != null && !selected.isHub();
        deleteButton.visible = manage && selected != null && !selected.isHub();
        accessButton.visible = manage && selected != null && !selected.isHub();
    }

    @Nullable
    private WorldSummary selected() {
        if (data == null || selectedId == null) return null;
        // Resolves the id against the live list each time, so fresh server data is reflected
        // without caching a summary.
        return data.worlds().stream().filter(w -> w.id().equals(selectedId)).findFirst().orElse(null);
    }

    private void action(MenuActionPayload.Action action) {
        WorldSummary selected = selected();
        // Does nothing when the selection no longer resolves, so no stale id is sent.
        if (selected != null) ClientNet.send(new MenuActionPayload(action, selected.id()));
    }

    private void confirmDelete() {
        WorldSummary selected = selected();
        if (selected == null) return;
        // The summary is captured when the dialog opens, so confirming sends that world's id even
        // if the selection changes meanwhile.
        minecraft.setScreen(new ConfirmScreen(this,
                Component.translatable("coworld.menu.delete.title"),
                Component.translatable("coworld.menu.delete.body",
                        Component.literal(selected.displayName()).withStyle(s -> s.withColor(Ui.GOLD))),
                Component.translatable("coworld.menu.delete.confirm"),
                () -> ClientNet.send(new MenuActionPayload(MenuActionPayload.Action.DELETE, selected.id()))));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // All panel drawing happens in renderBackground; this only delegates.
        super.render(g, mouseX, mouseY, partialTick);

    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick); // blur + dim
        // The panel and header are drawn before the data check, so the frame appears even while
        // loading.
        g.blitSprite(Ui.PANEL, left, top, panelWidth, panelHeight);
        renderHeader(g);
        if (data == null) {
            Ui.centered(g, font, Component.translatable("coworld.menu.loading"),
                    left + panelWidth / 2, top + panelHeight / 2 - 4, Ui.MUTED);
            return;
        }
        renderList(g, mouseX, mouseY);
        renderDetails(g);
    }

    private void renderHeader(GuiGraphics g) {
        g.blitSprite(Ui.EMBLEM, left + 8, top + 5, 24, 24);
        g.pose().pushPose();
        // The title is drawn at 1.5 scale from a translated origin, so the offset for "World" uses
        // the unscaled width of "Co".
        g.pose().translate(left + 36, top + 8, 0);
        g.pose().scale(1.5f, 1.5f, 1.0f);
        g.drawString(font, Component.literal("Co"), 0, 0, Ui.TEAL, true);
        g.drawString(font, Component.literal("World"), font.width("Co"), 0, Ui.VIOLET, true);
        g.pose().popPose();
        Ui.text(g, font, Component.translatable("coworld.menu.subtitle"),
                left + 36, top + 22, Ui.MUTED);

        // "You are in" — the server tells us where the player stands.
        if (data != null) {
            String current = data.currentWorld();
            Component here = Component.translatable("coworld.menu.you_are_in", nameOf(current));
            int w = font.width(here);
            // Right-aligns the location text 12 pixels from the panel edge, with its icon 12
            // pixels further left.
            Ui.glyph(g, Ui.ICON_HERE, left + panelWidth - 12 - w - 12, top + 13, Ui.TEAL);
            Ui.text(g, font, here, left + panelWidth - 12 - w, top + 14, Ui.TEXT);
        }
        Ui.divider(g, left + 10, top + 33, panelWidth - 20);
    }

    private Component nameOf(String worldId) {
        if (data != null) {
            for (WorldSummary summary : data.worlds())
                if (summary.id().equals(worldId)) return displayName(summary);
        }
        // Falls back to the raw id when the world is not in the list.
        return Component.literal(worldId);
    }

    private static Component displayName(WorldSummary summary) {
        // The hub shows a localized name instead of its stored display name.
        return summary.isHub() ? Component.translatable("coworld.hub.name")
                : Component.literal(summary.displayName());
    }

    private int contentHeight() {
        // Gaps fall only between cards, so ten worlds take 10 * 37 - 3 = 367 pixels; an empty list
        // gives -3, which maxScroll treats as no scrolling.
        return data == null ? 0 : data.worlds().size() * (CARD_HEIGHT + CARD_GAP) - CARD_GAP;
    }

    /**
     * With 367 content pixels and a 218-pixel list, scrolling stops at 149.
     */
    private int maxScroll() { return Math.max(0, contentHeight() - listH); }

    private void renderList(GuiGraphics g, int mouseX, int mouseY) {
        g.blitSprite(Ui.INSET, listX - 2, listY - 2, listW + 4, listH + 4);
        // Scissoring clips partly scrolled cards to the list area.
        g.enableScissor(listX, listY, listX + listW, listY + listH);
        int y = listY - (int) scroll;
        // Cards shrink by 8 pixels only when the list scrolls, so the 6-pixel scrollbar does not
        // cover them.
        int cardW = maxScroll() > 0 ? listW - 8 : listW; // leave room for the scrollbar
        for (WorldSummary world : data.worlds()) {
            // Skips cards wholly outside the viewport; the scissor trims those overlapping its
            // edges.
            if (y + CARD_HEIGHT >= listY && y <= listY + listH) {
                // Hover also requires the pointer inside the viewport, so clipped parts of a card
                // do not light up.
                boolean hovered = Ui.inside(mouseX, mouseY, listX, y, cardW, CARD_HEIGHT)
                        && Ui.inside(mouseX, mouseY, listX, listY, listW, listH);
                boolean selected = world.id().equals(selectedId);
                g.blitSprite(selected ? Ui.CARD_SELECTED : (hovered ? Ui.CARD_HOVER : Ui.CARD),
                        listX, y, cardW, CARD_HEIGHT);

                g.blitSprite(Ui.INSET, listX + 6, y + 6, 22, 22);
                g.renderItem(Visuals.worldIcon(world), listX + 9, y + 9);

                Ui.ellipsized(g, font, displayName(world), listX + 34, y + 7, cardW - 40 - 30,
                        selected ? Ui.TEAL : Ui.TEXT);
                Component sub = world.isHub() ? Component.translatable("coworld.menu.hub_sub")
                        : Visuals.worldKind(world);
                g.drawString(font, sub, listX + 34, y + 19, Ui.MUTED, false);

                // Players with a clear "here now" signal.
                String count = Integer.toString(world.players());
                // The count is right-aligned 8 pixels from the card edge, with the player glyph 11
                // pixels left of it; both turn green when anyone is present.
                int countX = listX + cardW - 8 - font.width(count);
                g.drawString(font, count, countX, y + 7,
                        world.players() > 0 ? Ui.GREEN : Ui.DIM, false);
                Ui.glyph(g, Ui.ICON_PLAYER, countX - 11, y + 6,
                        world.players() > 0 ? Ui.GREEN : Ui.DIM);

                // Current-world badge or access glyph near the bottom-right.
                if (world.id().equals(data.currentWorld())) {
                    Component here = Component.translatable("coworld.menu.here_badge");
                    Ui.badge(g, font, here, listX + cardW - 8 - font.width(here) - 8, y + 18,
                            Ui.BADGE_ON, Ui.TEAL);
                } else if (world.has(WorldSummary.LOCKED) || world.has(WorldSummary.WHITELIST) || world.has(WorldSummary.HIDDEN)) {
                    // Access marks are placed from the right; the hidden mark shifts the lock 12
                    // pixels left so both fit.
                    int gx = listX + cardW - 18;
                    if (world.has(WorldSummary.HIDDEN)) {
                        g.drawString(font, "👁", gx, y + 19, Ui.VIOLET, false);
                        gx -= 12;
                    }
                    // The lock is gold when the player may still enter and red otherwise.
                    if (world.has(WorldSummary.LOCKED) || world.has(WorldSummary.WHITELIST))
                        Ui.glyph(g, Ui.ICON_LOCK, gx, y + 18,
                                world.has(WorldSummary.CAN_ENTER) ? Ui.GOLD : Ui.RED);
                }
            }
            // Advances even for skipped cards, keeping each card at its fixed offset.
            y += CARD_HEIGHT + CARD_GAP;
        }
        g.disableScissor();
        renderScrollbar(g, mouseX, mouseY);
    }

    private void renderScrollbar(GuiGraphics g, int mouseX, int mouseY) {
        if (maxScroll() <= 0) return;
        int barX = listX + listW - 6;
        // The thumb is sized by the visible fraction of the content, at least 16 pixels: 218
        // visible of 367 gives 129.
        int thumbH = Math.max(16, listH * listH / contentHeight());
        // Thumb travel is the track minus the thumb, scaled by scroll over maxScroll; maxScroll is
        // positive here because of the early return.
        int thumbY = listY + (int)((listH - thumbH) * (scroll / maxScroll()));
        g.fill(barX, listY, barX + 6, listY + listH, -16052972);
        boolean hover = draggingScrollbar || Ui.inside(mouseX, mouseY, barX, thumbY, 6, thumbH);
        g.blitSprite(hover ? Ui.SCROLLBAR_HOVER : Ui.SCROLLBAR, barX, thumbY, 6, thumbH);
    }

    private void renderDetails(GuiGraphics g) {
        WorldSummary world = selected();
        if (world == null) {
            Ui.centered(g, font, Component.translatable("coworld.menu.pick"),
                    detailX + detailW / 2, listY + 40, Ui.MUTED);
            return;
        }
        // The detail pane shares the list's top edge.
        int x = detailX, y = listY;
        g.blitSprite(Ui.INSET, x, y, 30, 30);
        g.pose().pushPose();
        g.pose().translate(x + 3, y + 3, 0);
        g.pose().scale(1.5f, 1.5f, 1.0f);
        g.renderItem(Visuals.worldIcon(world), 0, 0);
        g.pose().popPose();
        Ui.ellipsized(g, font, displayName(world), x + 36, y + 4, detailW - 36, Ui.TEXT);
        g.drawString(font, world.isHub() ? Component.translatable("coworld.menu.hub_sub")
                : Component.literal(world.id()), x + 36, y + 17, Ui.DIM, false);
        y += 38;
        Ui.divider(g, x, y - 3, detailW);

        // The hub gets a wrapped description instead of property rows.
        if (world.isHub()) {
            Ui.wrapped(g, font, Component.translatable("coworld.menu.hub_desc"),
                    x, y + 2, detailW, 5, Ui.MUTED);
            return;
        }

        List<Component[]> rows = new ArrayList<>();
        rows.add(new Component[] {Component.translatable("coworld.menu.mode"),
                GameKind.byName(world.mode()).displayName()});
        rows.add(new Component[] {Component.translatable("coworld.menu.terrain"),
                Visuals.generatorName(world.generator())});
        // Only one access label is shown: locked takes precedence over whitelist, and whitelist
        // over hidden.
        if (world.has(WorldSummary.LOCKED) || world.has(WorldSummary.WHITELIST) || world.has(WorldSummary.HIDDEN)) {
            rows.add(new Component[] {Component.translatable("coworld.menu.access_row"),
                    Component.translatable(world.has(WorldSummary.LOCKED)
                            ? "coworld.menu.access.locked"
                            : world.has(WorldSummary.WHITELIST)
                                    ? "coworld.menu.access.whitelist"
                                    : "coworld.menu.access.hidden")});
        }
        rows.add(new Component[] {Component.translatable("coworld.menu.players"),
                Component.literal(Integer.toString(world.players()))});
        rows.add(new Component[] {Component.translatable("coworld.menu.gamemode"),
                Visuals.gameType(world.gameType())});
        rows.add(new Component[] {Component.translatable("coworld.menu.difficulty"),
                Visuals.difficulty(world.difficulty())});
        rows.add(new Component[] {Component.translatable("coworld.menu.params"),
                world.activeParams() == 0
                        ? Component.translatable("coworld.menu.params.none")
                        : Component.translatable("coworld.menu.params.count", world.activeParams())});
        // Owner and creation date rows appear only when present; createdAt is read as epoch
        // milliseconds and formatted in the default locale's medium date style.
        if (!world.owner().isEmpty())
            rows.add(new Component[] {Component.translatable("coworld.menu.owner"),
                    Component.literal(world.owner())});
        if (world.createdAt() > 0)
            rows.add(new Component[] {Component.translatable("coworld.menu.created_at"),
                    Component.literal(DateFormat.getDateInstance(DateFormat.MEDIUM)
                            .format(new Date(world.createdAt())))});

        int rowHeight = 11;
        // Rows stop 6 pixels above Join. With a 290-tall panel the rows start 76 pixels below the
        // top and Join sits at 210, so 11 rows fit; further rows are dropped, not wrapped.
        int maxRows = Math.max(0, (joinButton.getY() - 6 - y) / rowHeight);
        for (int i = 0; i < Math.min(maxRows, rows.size()); i++) {
            Component[] row = rows.get(i);
            g.drawString(font, row[0], x, y + i * rowHeight, Ui.MUTED, false);
            int vw = font.width(row[1]);
            // The value is right-aligned to the pane edge opposite its label.
            g.drawString(font, row[1], x + detailW - vw, y + i * rowHeight, Ui.TEXT, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so buttons over the list area take priority.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (data == null || button != 0) return false;
        int barX = listX + listW - 6;
        // The scrollbar strip lies inside the list's right edge, so it is tested before the cards.
        if (maxScroll() > 0 && Ui.inside(mouseX, mouseY, barX, listY, 6, listH)) {
            draggingScrollbar = true;
            scrollToMouse(mouseY);
            return true;
        }
        if (Ui.inside(mouseX, mouseY, listX, listY, listW, listH)) {
            // Maps the pointer to a card by content offset: 40 pixels down with scroll 0 gives
            // index 1, and a click in a 3-pixel gap counts as the card above.
            int index = (int)((mouseY - listY + scroll) / (CARD_HEIGHT + CARD_GAP));
            // Clicks below the last card fall through as unhandled.
            if (index < 0 || index >= data.worlds().size()) return false;
            WorldSummary clicked = data.worlds().get(index);
            // A quick second click on the selected world joins it.
            if (clicked.id().equals(selectedId)
                    && System.currentTimeMillis() - lastClick < 300
                    && !clicked.id().equals(data.currentWorld())
                    && clicked.has(WorldSummary.CAN_ENTER)) {
                // Requires the world to be already selected, a click within 300 ms of the previous
                // list click, a world other than the current one, and entry allowed; the selection
                // still updates afterwards.
                ClientNet.send(new MenuActionPayload(MenuActionPayload.Action.JOIN, clicked.id()));
            }
            // Updated on every list click, so a third quick click on the same card sends another
            // join.
            lastClick = System.currentTimeMillis();
            selectedId = clicked.id();
            ClientNet.playClick();
            updateButtons();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While dragging, moves go to the scrollbar even if the pointer leaves it.
        if (draggingScrollbar) {
            scrollToMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Cleared on any button release, before delegating.
        draggingScrollbar = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void scrollToMouse(double mouseY) {
        // Same thumb size as renderScrollbar, with divisors floored at 1 to avoid dividing by
        // zero.
        int thumbH = Math.max(16, listH * listH / Math.max(1, contentHeight()));
        // Places the thumb's centre under the pointer: with a 218 track and a 129 thumb, a pointer
        // 100 pixels down gives (100 - 64.5) / 89 ≈ 0.4, so scroll ≈ 59 of 149.
        double ratio = (mouseY - listY - thumbH / 2.0) / Math.max(1, listH - thumbH);
        scroll = Mth.clamp(ratio * maxScroll(), 0, maxScroll());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (data != null && Ui.inside(mouseX, mouseY, listX, listY, listW, listH)) {
            // Each wheel unit moves 20 pixels; a positive scrollY lowers the offset, toward the
            // top of the list.
            scroll = Mth.clamp(scroll - scrollY * 20, 0, maxScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
