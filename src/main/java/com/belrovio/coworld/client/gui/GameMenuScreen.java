/*
 * Shows an in-game menu panel built from a GameMenuPayload sent by the server, and turns clicks
 * into GameActionPayload messages sent through ClientNet. A non-empty kit list selects the duel
 * view (size tabs, kit grid, challenge column); otherwise the team view draws a grid of team
 * cards. init fixes the panel and body geometry once, and the render and click code recompute card
 * and row positions from it with matching formulas, so a change to one layout must be copied into
 * its hit test. update can replace the payload while the screen is open, and closing the screen
 * sends CLOSE.
 */
package com.belrovio.coworld.client.gui;

import com.belrovio.coworld.client.ClientNet;
import com.belrovio.coworld.game.GameKind;
import com.belrovio.coworld.game.TeamColor;
import com.belrovio.coworld.game.duel.DuelKit;
import com.belrovio.coworld.net.GameActionPayload;
import com.belrovio.coworld.net.GameMenuPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * The game menu. A per-mode panel:
 *
 * <ul>
 *   <li><b>Team modes</b> — a card grid of the team rooms: colour strip + headcount +
 *       member list (eliminated players dimmed). Click to join that room directly.</li>
 *   <li><b>Duel modes</b> — a kit grid with queue counts and a challenge panel (issue a
 *       request to a chosen opponent in a chosen kit, and accept any incoming request).
 *       Start/Hub sit below.</li>
 * </ul>
 *
 * Driven by a {@link GameMenuPayload}; {@link #update} swaps it in place.
 */
public class GameMenuScreen extends Screen {
    /**
     * Replaced wholesale by update; kind is re-derived from its mode name each time.
     */
    private GameMenuPayload data;
    private GameKind kind;

    /**
     * Kept at least 1 in the constructor so the queue lookup at index effSize - 1 stays valid;
     * update adopts the payload's size only while the player is queued for a kit, otherwise the
     * local tab choice survives refreshes.
     */
    private int size = 1;                                                      // duels: team size per side
    /**
     * Changed by any mouse button on a kit card, and used for the gold strip, the challenge
     * heading and outgoing CHALLENGE messages.
     */
    private DuelKit challengeKit = DuelKit.SWORD;                             // duels: kit for new challenges

    // panel geometry
    private int left, top, w, h;
    /**
     * Body region below the header and above the footer: top-left corner bx, by and size bw by bh,
     * shared by every layout and hit-test method.
     */
    private int bx, by, bw, bh;                                               // body region coords
    /**
     * Null until init runs, which is why update checks it before touching visibility.
     */
    private CwButton startButton;

    public GameMenuScreen(GameMenuPayload data) {
        super(Component.translatable("coworld.game_menu.title"));
        this.data = data;
        this.kind = GameKind.byName(data.mode());
        // Example: a payload size of 0 becomes 1, so the first queue bucket is read.
        this.size = Math.max(1, data.mySize());
    }

    /** Replaces the shown data while the menu is open. */
    public void update(GameMenuPayload data) {
        this.data = data;
        this.kind = GameKind.byName(data.mode());
        if (!data.myKit().isEmpty()) this.size = data.mySize();
        // The payload can arrive before init has built the button, hence the null check.
        if (startButton != null) this.startButton.visible = data.canStart();
    }

    /**
     * The view is chosen by whether kits were sent, not by the mode name.
     */
    private boolean duels() {
        return !data.kits().isEmpty();
    }

    @Override
    protected void init() {
        // Panel is capped at 440 by 270 and keeps an 8-pixel margin per side on small windows; for
        // example a width of 300 gives w 284 and left 8.
        w = Math.min(this.width - 16, 440);
        h = Math.min(this.height - 16, 270);
        left = (this.width - w) / 2;
        top = (this.height - h) / 2;
        bx = left + 10;
        by = top + 40;
        bw = w - 20;
        // Body height drops the 40-pixel header and a 34-pixel footer; at h 270 this gives bh 196.
        bh = h - 40 - 34;

        int footerY = top + h - 27;
        addRenderableWidget(new CwButton(left + w - 10 - 70, footerY, 70, 18,
                Component.translatable("gui.done"), CwButton.Style.NORMAL, this::onClose));
        addRenderableWidget(new CwButton(left + 10, footerY, 110, 18,
                Component.translatable("coworld.game_menu.hub"), CwButton.Style.DANGER,
                () -> ClientNet.send(GameActionPayload.of(GameActionPayload.Action.HUB)))
                .glyph(Ui.ICON_BACK));
        // Start sits left of Done with a 6-pixel gap: its x is 10 + 70 + 6 + 120 pixels in from
        // the panel's right edge.
        startButton = addRenderableWidget(new CwButton(left + w - 10 - 70 - 6 - 120, footerY, 120, 18,
                Component.translatable("coworld.game_menu.start"), CwButton.Style.PRIMARY,
                () -> ClientNet.send(GameActionPayload.of(GameActionPayload.Action.START)))
                .glyph(Ui.ICON_ARROW));
        // Shown only when the payload allows the player to start; update keeps this in sync later.
        startButton.visible = data.canStart();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // Drawing the panel in renderBackground puts it under the widgets added in init.
        g.blitSprite(Ui.PANEL, left, top, w, h);

        // header icon + title + status
        g.blitSprite(Ui.INSET, left + 8, top + 6, 26, 26);
        g.renderItem(new ItemStack(kind.icon()), left + 13, top + 11);
        // The push/pop pair limits the 1.25 scale to the title so later draws keep normal size.
        g.pose().pushPose();
        g.pose().translate(left + 40, top + 8, 0);
        g.pose().scale(1.25f, 1.25f, 1f);
        // Full alpha is ORed in so the kind's colour draws opaque.
        g.drawString(this.font, kind.displayName(), 0, 0, 0xFF000000 | kind.color(), true);
        g.pose().popPose();
        Ui.ellipsized(g, this.font, data.status(), left + 40, top + 22, w - 50, 0xFF8A90A8);

        Ui.divider(g, left + 10, top + 35, w - 20);

        if (duels()) renderDuels(g, mouseX, mouseY);
        else renderTeams(g, mouseX, mouseY);
    }

    // ---- team view ------------------------------------------------------------------------

    private int teamCols() {
        // Up to two teams use two wide columns; three or more use four.
        return data.teams().size() <= 2 ? 2 : 4;
    }

    private int teamCardW() {
        // Splits the body width minus 6-pixel gaps; for bw 420 and four columns, (420 - 18) / 4 =
        // 100.
        return (bw - 6 * (teamCols() - 1)) / teamCols();
    }

    private int teamCardH() {
        // Ceiling division: five teams over four columns give two rows.
        int rows = (data.teams().size() + teamCols() - 1) / teamCols();
        int avail = bh - 14;
        // Fits all rows into the body below the 12-pixel label, with a 40-pixel floor and the full
        // height as cap; five teams with bh 196 give avail 182 and (182 - 6) / 2 = 88.
        return Math.min(avail, Math.max(40, (avail - 6 * (rows - 1)) / Math.max(1, rows)));
    }

    private void renderTeams(GuiGraphics g, int mouseX, int mouseY) {
        // With no teams the body shows a centred solo message and nothing is clickable.
        if (data.teams().isEmpty()) {
            g.blitSprite(Ui.INSET, bx, by, bw, bh);
            Ui.centered(g, this.font, Component.translatable("coworld.game_menu.solo").withStyle(
                    ChatFormatting.GOLD), bx + bw / 2, by + bh / 2 - 10, 0xFFEEF2FF);
            Ui.centered(g, this.font, Component.translatable("coworld.game_menu.solo_sub"),
                    bx + bw / 2, by + bh / 2 + 4, 0xFF8A90A8);
            return;
        }
        Ui.text(g, this.font, Component.translatable("coworld.game_menu.pick_team"), bx, by, 0xFF8A90A8);
        int cw = teamCardW(), ch = teamCardH();
        for (int i = 0; i < data.teams().size(); i++) {
            var t = data.teams().get(i);
            int x = bx + (i % teamCols()) * (cw + 6);
            // The 12-pixel offset leaves room for the pick-team label above the grid.
            int y = by + 12 + (i / teamCols()) * (ch + 6);
            // myTeam is compared with the list index, not with the colour ordinal.
            boolean mine = i == data.myTeam();
            boolean hover = Ui.inside(mouseX, mouseY, x, y, cw, ch);
            var sprite = mine ? Ui.CARD_SELECTED : (hover ? Ui.CARD_HOVER : Ui.CARD);
            g.blitSprite(sprite, x, y, cw, ch);
            TeamColor c = TeamColor.byOrdinal(t.color());
            // An unknown colour ordinal falls back to the light text colour.
            int col = c != null ? (0xFF000000 | c.rgb()) : 0xFFEEF2FF;
            // Two-pixel colour strip along the card top, greyed when the team is no longer alive.
            g.fill(x + 1, y + 1, x + cw - 1, y + 3, t.alive() ? col : 0xFF3A3F55);
            // name + headcount
            Ui.ellipsized(g, this.font, t.name(), x + 6, y + 7, cw - 40, t.alive() ? col : 0xFF5B6180);
            String count = t.members().size() + "/" + t.capacity();
            // The headcount turns red once members reach or exceed capacity.
            g.drawString(this.font, count, x + cw - 6 - this.font.width(count), y + 7,
                    t.members().size() >= t.capacity() ? 0xFFFF7A72 : 0xFF8A90A8, false);
            // members
            int my = y + 20;
            for (String name : t.members()) {
                // Member names stop before a row would cross the card's bottom edge, so long
                // rosters are cut off silently.
                if (my + 9 > y + ch - 2) break;
                // Names starting with the cross mark are drawn dimmed.
                boolean spec = name.startsWith("✘");
                Ui.ellipsized(g, this.font, Component.literal(name), x + 8, my, cw - 12,
                        spec ? 0xFF5B6180 : 0xFFEEF2FF);
                my += 10;
            }
            // The empty-team label only appears on cards tall enough to hold it.
            if (t.members().isEmpty() && ch >= 34) {
                g.drawString(this.font, Component.translatable("coworld.game_menu.empty_team"),
                        x + 8, my, 0xFF5B6180, false);
            }
        }
    }

    // ---- duels view -----------------------------------------------------------------------

    private int kitCols() {
        return 4;
    }

    private int kitLeftW() {
        // The kit grid takes 64 percent of the body width; the rest goes to the challenge column.
        return (int) (bw * 0.64);
    }

    private int kitCardW() {
        return (kitLeftW() - 4 * (kitCols() - 1)) / kitCols();
    }

    private int kitCardH() {
        // Two rows of cards fit under the 22-pixel tab row with a 4-pixel gap, each at most 52
        // high.
        return Math.min(52, (bh - 22 - 4) / 2);
    }

    private void renderDuels(GuiGraphics g, int mouseX, int mouseY) {
        // size selector
        Ui.text(g, this.font, Component.translatable("coworld.game_menu.size"), bx, by + 4, 0xFF8A90A8);
        // Tabs start after the size label; clickDuels repeats this measurement for its hit test.
        int tx = bx + this.font.width(Component.translatable("coworld.game_menu.size")) + 6;
        for (int s = 1; s <= 4; s++) {
            String lbl = s + "v" + s;
            int tw = this.font.width(lbl) + 12;
            boolean hover = Ui.inside(mouseX, mouseY, tx, by, tw, 15);
            g.blitSprite(size == s ? Ui.TAB_SELECTED : (hover ? Ui.TAB_HOVER : Ui.TAB), tx, by, tw, 15);
            g.drawString(this.font, lbl, tx + 6, by + 4, size == s ? 0xFF3FD1C3 : 0xFFEEF2FF, false);
            tx += tw + 3;
        }

        // kit roster grid
        int cw = kitCardW(), ch = kitCardH();
        for (int i = 0; i < data.kits().size(); i++) {
            var ks = data.kits().get(i);
            DuelKit kit = DuelKit.byName(ks.id());
            // An unknown kit id is skipped but still uses its grid slot, leaving a gap.
            if (kit == null) continue;
            int x = bx + (i % kitCols()) * (cw + 4);
            int y = by + 22 + (i / kitCols()) * (ch + 4);
            // A kit counts as queued when its name equals the payload's myKit.
            boolean mineQueued = kit.getName().equals(data.myKit());
            boolean hover = Ui.inside(mouseX, mouseY, x, y, cw, ch);
            var sprite = mineQueued ? Ui.CARD_SELECTED : (hover ? Ui.CARD_HOVER : Ui.CARD);
            g.blitSprite(sprite, x, y, cw, ch);
            // Gold strip marks the kit that new challenges will use.
            if (kit == challengeKit) g.fill(x + 1, y + 1, x + cw - 1, y + 2, 0xFFF2C94C);
            // icon + name
            g.renderItem(new ItemStack(kit.icon()), x + (cw - 16) / 2, y + 5);
            Component nm = kit.displayName();
            int nw = Math.min(this.font.width(nm), cw - 4);
            Ui.ellipsized(g, this.font, nm, x + (cw - nw) / 2, y + 24, cw - 4, mineQueued ? 0xFF3FD1C3 : 0xFFEEF2FF);
            // queue count
            int effSize = kit == DuelKit.SUMO ? Math.min(size, 2) : size;
            // queued holds one count per team size; a missing bucket shows 0. For size 3 with
            // queued [4, 1], q is 0 and the label reads 0 of 6.
            int q = ks.queued().size() >= effSize ? ks.queued().get(effSize - 1) : 0;
            Component qs = mineQueued ? Component.translatable("coworld.game_menu.in_queue")
                    : Component.translatable("coworld.game_menu.queued", q, effSize * 2);
            int qw = Math.min(this.font.width(qs), cw - 4);
            // Queue text is drawn only when cards are at least 44 pixels tall.
            if (ch >= 44) Ui.ellipsized(g, this.font, qs, x + (cw - qw) / 2, y + 36,
                    cw - 4, mineQueued ? 0xFFF2C94C : q > 0 ? 0xFF6FE0A8 : 0xFF5B6180);
        }
        // hint
        Ui.text(g, this.font, Component.translatable("coworld.game_menu.kit_hint"), bx, by + bh - 9, 0xFF5B6180);

        // right column: challenges
        int rx = bx + kitLeftW() + 8;
        // The right column runs to the body's right edge after an 8-pixel gap.
        int rw = (bx + bw) - rx;
        g.blitSprite(Ui.INSET, rx, by, rw, bh);
        int yy = by + 5;
        Ui.text(g, this.font, Component.translatable("coworld.game_menu.challenges").withStyle(
                ChatFormatting.BOLD), rx + 5, yy, 0xFFF2C94C);
        yy += 12;
        if (data.challengers().isEmpty()) {
            g.drawString(this.font, Component.translatable("coworld.game_menu.no_challenges"), rx + 6, yy, 0xFF5B6180, false);
            yy += 12;
        }
        for (String req : data.challengers()) {
            // Entries are name:kit; without a colon the kit part is left out of the line.
            String[] parts = req.split(":");
            DuelKit rk = parts.length > 1 ? DuelKit.byName(parts[1]) : null;
            boolean hover = Ui.inside(mouseX, mouseY, rx + 3, yy - 2, rw - 6, 12);
            if (hover) g.fill(rx + 3, yy - 2, rx + rw - 3, yy + 10, 0x403FD1C3);
            Component line = Component.literal("✔ " + parts[0]).withStyle(ChatFormatting.GREEN)
                    .append(Component.literal(rk != null ? " · " : "").withStyle(ChatFormatting.DARK_GRAY))
                    .append(rk != null ? rk.displayName().copy().withStyle(ChatFormatting.GRAY) : Component.empty());
            Ui.ellipsized(g, this.font, line, rx + 6, yy, rw - 10, 0xFFEEF2FF);
            yy += 12;
        }
        yy += 4;
        Ui.text(g, this.font, Component.translatable("coworld.game_menu.challenge_with", challengeKit.displayName())
                .withStyle(ChatFormatting.BOLD), rx + 5, yy, 0xFFB4A0FF);
        yy += 12;
        if (data.opponents().isEmpty()) {
            g.drawString(this.font, Component.translatable("coworld.game_menu.nobody"), rx + 6, yy, 0xFF5B6180, false);
        }
        for (String opp : data.opponents()) {
            // Opponent rows stop once a row would pass the body bottom.
            if (yy + 10 > by + bh) break;
            boolean hover = Ui.inside(mouseX, mouseY, rx + 3, yy - 2, rw - 6, 12);
            if (hover) g.fill(rx + 3, yy - 2, rx + rw - 3, yy + 10, 0x40B4A0FF);
            Ui.ellipsized(g, this.font, Component.literal("⚔ " + opp), rx + 6, yy, rw - 10,
                    hover ? 0xFFB4A0FF : 0xFFEEF2FF);
            yy += 12;
        }
    }

    // ---- tooltips (kit cards) -------------------------------------------------------------

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Tooltips are drawn after super.render so they sit above the panel and widgets.
        if (!duels()) return;
        int cw = kitCardW(), ch = kitCardH();
        for (int i = 0; i < data.kits().size(); i++) {
            int x = bx + (i % kitCols()) * (cw + 4);
            int y = by + 22 + (i / kitCols()) * (ch + 4);
            DuelKit kit = DuelKit.byName(data.kits().get(i).id());
            if (kit != null && Ui.inside(mouseX, mouseY, x, y, cw, ch)) {
                List<FormattedCharSequence> tt = new ArrayList<>();
                tt.add(kit.displayName().copy().withStyle(ChatFormatting.GOLD).getVisualOrderText());
                // Kit descriptions wrap at 200 pixels.
                tt.addAll(this.font.split(kit.description().copy().withStyle(ChatFormatting.GRAY), 200));
                tt.add(Component.translatable("coworld.game_menu.playing", data.kits().get(i).playing())
                        .withStyle(ChatFormatting.DARK_AQUA).getVisualOrderText());
                tt.add(Component.translatable("coworld.game_menu.kit_click").withStyle(ChatFormatting.DARK_GRAY).getVisualOrderText());
                g.renderTooltip(this.font, tt, mouseX, mouseY);
            }
        }
    }

    // ---- input ----------------------------------------------------------------------------

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widget buttons get the click first.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (duels()) return clickDuels(mouseX, mouseY, button);
        // team cards → join
        int cw = teamCardW(), ch = teamCardH();
        for (int i = 0; i < data.teams().size(); i++) {
            // Same grid formulas as renderTeams so hit areas match the drawn cards.
            int x = bx + (i % teamCols()) * (cw + 6);
            int y = by + 12 + (i / teamCols()) * (ch + 6);
            if (Ui.inside(mouseX, mouseY, x, y, cw, ch)) {
                // TEAM carries the team's colour ordinal as its number and an empty string.
                ClientNet.send(new GameActionPayload(GameActionPayload.Action.TEAM, "",
                        data.teams().get(i).color()));
                ClientNet.playClick();
                return true;
            }
        }
        return false;
    }

    private boolean clickDuels(double mouseX, double mouseY, int button) {
        // size tabs
        int tx = bx + this.font.width(Component.translatable("coworld.game_menu.size")) + 6;
        for (int s = 1; s <= 4; s++) {
            int tw = this.font.width(s + "v" + s) + 12;
            if (Ui.inside(mouseX, mouseY, tx, by, tw, 15)) {
                // The size choice stays local until the next QUEUE message carries it.
                size = s;
                ClientNet.playClick();
                return true;
            }
            tx += tw + 3;
        }
        // kit cards: left-click queues that kit; other buttons just select it for challenges
        int cw = kitCardW(), ch = kitCardH();
        for (int i = 0; i < data.kits().size(); i++) {
            int x = bx + (i % kitCols()) * (cw + 4);
            int y = by + 22 + (i / kitCols()) * (ch + 4);
            DuelKit kit = DuelKit.byName(data.kits().get(i).id());
            if (kit != null && Ui.inside(mouseX, mouseY, x, y, cw, ch)) {
                challengeKit = kit;
                // Only button 0 queues, with the current size tab; other buttons just pick the kit
                // for challenges.
                if (button == 0) ClientNet.send(new GameActionPayload(GameActionPayload.Action.QUEUE, kit.getName(), size));
                ClientNet.playClick();
                return true;
            }
        }
        // incoming challenges → accept
        int rx = bx + kitLeftW() + 8;
        int rw = (bx + bw) - rx;
        // by + 17 matches the render's start of by + 5 plus the 12-pixel heading.
        int yy = by + 17;
        // Skips the placeholder row drawn when there are no challengers.
        if (data.challengers().isEmpty()) yy += 12;
        for (String req : data.challengers()) {
            if (Ui.inside(mouseX, mouseY, rx + 3, yy - 2, rw - 6, 12)) {
                // Only the name before the colon is sent to accept.
                ClientNet.send(new GameActionPayload(GameActionPayload.Action.ACCEPT, req.split(":")[0], 0));
                ClientNet.playClick();
                return true;
            }
            yy += 12;
        }
        // opponent → challenge with chosen kit
        yy += 16;
        for (String opp : data.opponents()) {
            if (Ui.inside(mouseX, mouseY, rx + 3, yy - 2, rw - 6, 12)) {
                // sent as name:kit
                ClientNet.send(new GameActionPayload(GameActionPayload.Action.CHALLENGE, opp + ":" + challengeKit.getName(), 0));
                ClientNet.playClick();
                return true;
            }
            yy += 12;
        }
        return false;
    }

    @Override
    public void removed() {
        // The server is told the menu closed before the base class finishes removal.
        ClientNet.send(GameActionPayload.of(GameActionPayload.Action.CLOSE));
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the menu is open.
        return false;
    }
}
