/*
 * Team panel driven by server snapshots (TeamPayloads.Screen): the screen keeps the latest
 * snapshot and turns clicks into TeamPayloads.Act messages sent through ClientNet. init builds
 * different widgets depending on whether the snapshot has a team of the player's own. Without one,
 * it shows a name box, a create button and color swatches, plus a team list with Join badges. With
 * one, it shows the roster, kick marks for the leader and invite badges for candidates. The server
 * answers each action with a fresh snapshot through update, which rebuilds the widgets when the
 * membership field changes. mouseClicked hit-tests rectangles computed the same way as in the
 * render methods, so the layout numbers in both must change together.
 */
package com.belrovio.coworld.client.gui;

import com.belrovio.coworld.client.ClientNet;
import com.belrovio.coworld.content.players.Teams;
import com.belrovio.coworld.net.TeamPayloads;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The team panel: found a team with a color, join/leave, and let leaders manage the roster.
 * One screen for the whole lifecycle — what you see depends on whether you're in a team.
 */
public class TeamsScreen extends Screen {
    private static final int SWATCH = 11;

    /**
     * Latest server snapshot; update replaces it, and both rendering and click handling read only
     * from it.
     */
    private TeamPayloads.Screen data;
    private int left, top, panelW, panelH;
    private EditBox nameBox;
    /**
     * Name text kept outside the EditBox so it survives rebuildWidgets; the responder writes it
     * and init copies it back into the new box.
     */
    private String typedName = "";
    /**
     * Selected swatch color, defaulting to the first team color; send attaches it only to CREATE.
     */
    private ChatFormatting color = Teams.COLORS.get(0);
    private CwButton createButton;
    /** A fresh message from the server, shown for a few seconds. */
    private Component notice = Component.empty();
    /**
     * Wall-clock deadline in milliseconds for showing the notice; the initial zero means nothing
     * is shown.
     */
    private long noticeUntil;

    public TeamsScreen(TeamPayloads.Screen data) {
        super(Component.translatable("coworld.teams.screen.title"));
        this.data = data;
    }

    /** The server refreshed us after an action — fold it in without losing typed input. */
    public void update(TeamPayloads.Screen fresh) {
        // True whenever the membership field differs between snapshots; only then are the widgets
        // rebuilt.
        boolean hadTeam = !fresh.mine().equals(data.mine());
        data = fresh;
        // An empty notice keeps any message already showing along with its deadline.
        if (!fresh.notice().getString().isEmpty()) {
            notice = fresh.notice();
            // Shown for 4000 ms from arrival.
            noticeUntil = System.currentTimeMillis() + 4000;
        }
        // Creating, joining or being kicked changes which controls exist; rebuild to match.
        if (hadTeam) rebuildWidgets();
    }

    private boolean inTeam() {
        return data.myTeam() != null;
    }

    @Override
    protected void init() {
        panelW = Math.min(width - 16, 320);
        panelH = Math.min(height - 16, 236);
        left = (width - panelW) / 2;
        top = (height - panelH) / 2;

        if (!inTeam()) {
            // The width leaves room for the 80px create button plus a 6px gap; the border is drawn
            // separately as the TEXT_FIELD sprite.
            nameBox = new EditBox(font, left + 15, top + 57, panelW - 30 - 80 - 6, 12, Component.empty());
            nameBox.setBordered(false);
            // The 12-character cap matches the upper bound of the name pattern.
            nameBox.setMaxLength(12);
            nameBox.setTextColor(Ui.TEXT);
            nameBox.setValue(typedName);
            nameBox.setResponder(s -> typedName = s);
            nameBox.setHint(Component.translatable("coworld.teams.screen.name_hint")
                    .withStyle(ChatFormatting.DARK_GRAY));
            addRenderableWidget(nameBox);

            createButton = addRenderableWidget(new CwButton(left + panelW - 10 - 80, top + 52, 80, 18,
                    Component.translatable("coworld.teams.screen.create"), CwButton.Style.PRIMARY,
                    this::create).glyph(Ui.ICON_PLUS));
        } else {
            // Cleared so tick and keyPressed skip the form widgets once the player is in a team.
            nameBox = null;
            createButton = null;
            addRenderableWidget(new CwButton(left + 10, top + panelH - 27, 110, 18,
                    Component.translatable("coworld.teams.screen.leave"), CwButton.Style.DANGER,
                    () -> send(TeamPayloads.Action.LEAVE, "")));
        }
        addRenderableWidget(new CwButton(left + panelW - 10 - 70, top + panelH - 27, 70, 18,
                Component.translatable("gui.done"), CwButton.Style.NORMAL, this::onClose));
    }

    private void send(TeamPayloads.Action action, String arg) {
        ClientNet.send(new TeamPayloads.Act(action, arg,
                action == TeamPayloads.Action.CREATE ? color.getName() : ""));
        ClientNet.playClick();
    }

    private void create() {
        // Only a name the pattern in tick accepts is sent, so Enter follows the create button.
        String name = typedName.strip();
        // 2 to 12 letters, digits, underscores or hyphens after stripping: " Red_1 " is sent as
        // "Red_1", while "a" or "my team" is silently ignored.
        if (name.matches("[A-Za-z0-9_\\-]{2,12}")) {
            send(TeamPayloads.Action.CREATE, name);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (createButton != null) {
            String name = typedName.strip();
            // Re-checked each tick, so the button is enabled only while the typed name would
            // actually be sent.
            createButton.active = name.matches("[A-Za-z0-9_\\-]{2,12}");
        }
    }

    private static int rgb(String chatName) {
        // An unknown name, or a formatting code with no color, falls back to white.
        ChatFormatting cf = ChatFormatting.getByName(chatName);
        Integer value = cf == null ? null : cf.getColor();
        // Forces full alpha, so "red" gives 0xFFFF5555.
        return 0xFF000000 | (value == null ? 0xFFFFFF : value);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.blitSprite(Ui.PANEL, left, top, panelW, panelH);
        g.blitSprite(Ui.EMBLEM, left + 8, top + 5, 24, 24);

        g.pose().pushPose();
        g.pose().translate(left + 36, top + 8, 0);
        g.pose().scale(1.25f, 1.25f, 1f);
        g.drawString(font, getTitle(), 0, 0, Ui.TEXT, true);
        g.pose().popPose();

        g.drawString(font,
                Component.translatable("coworld.teams.screen.size", data.maxSize()),
                left + 36, top + 21, Ui.MUTED, false);
        Ui.divider(g, left + 10, top + 33, panelW - 20);

        if (inTeam()) {
            renderMine(g, mouseX, mouseY);
        } else {
            renderFound(g, mouseX, mouseY);
        }

        // A fresh server message stays on screen for a few seconds.
        if (System.currentTimeMillis() < noticeUntil) {
            // In a team the notice starts right of the 110px Leave button and ends before Done;
            // outside a team it starts at the left edge and is clipped 6px short of Done.
            Ui.ellipsized(g, font, notice, inTeam() ? left + 126 : left + 10, top + panelH - 22,
                    inTeam() ? panelW - 210 : panelW - 96, Ui.TEXT);
        }
    }

    /** Not in a team: the creation form, then the existing teams. */
    private void renderFound(GuiGraphics g, int mouseX, int mouseY) {
        Ui.text(g, font, Component.translatable("coworld.teams.screen.found"),
                left + 10, top + 40, Ui.TEXT);
        g.blitSprite(Ui.TEXT_FIELD, left + 10, top + 52, panelW - 20 - 80 - 6, 18);

        // Color swatches.
        int sx = left + 10;
        int sy = top + 76;
        for (int i = 0; i < Teams.COLORS.size(); i++) {
            ChatFormatting c = Teams.COLORS.get(i);
            // Swatches are 11px squares with a 3px gap, so swatch i starts 14·i px right of the
            // first; mouseClicked uses the same spacing.
            int x = sx + i * (SWATCH + 3);
            g.fill(x, sy, x + SWATCH, sy + SWATCH, rgb(c.getName()));
            // The selected swatch gets a 2px white ring; other swatches get a fainter 1px ring
            // only while hovered.
            if (c == color) {
                g.renderOutline(x - 2, sy - 2, SWATCH + 4, SWATCH + 4, 0xFFFFFFFF);
            } else if (Ui.inside(mouseX, mouseY, x, sy, SWATCH, SWATCH)) {
                g.renderOutline(x - 1, sy - 1, SWATCH + 2, SWATCH + 2, 0x99FFFFFF);
            }
        }

        Ui.divider(g, left + 10, top + 96, panelW - 20);
        Ui.text(g, font, Component.translatable("coworld.teams.screen.existing",
                data.teams().size()), left + 10, top + 102, Ui.TEXT);

        List<TeamPayloads.TeamInfo> teams = data.teams();
        if (teams.isEmpty()) {
            Ui.text(g, font, Component.translatable("coworld.teams.screen.none_yet"),
                    left + 10, top + 118, Ui.DIM);
        }
        int rowH = 22;
        // Rows stop before their top reaches 40px above the panel bottom: with panelH 236, rows
        // 0–3 are drawn (116+66 < 196) and row 4 is not. mouseClicked repeats this limit.
        for (int i = 0; i < teams.size() && 116 + i * rowH < panelH - 40; i++) {
            TeamPayloads.TeamInfo team = teams.get(i);
            int ry = top + 116 + i * rowH;
            // Case-insensitive match against the team the player was invited to; only that row is
            // highlighted and gets a Join badge.
            boolean invitedHere = team.name().equalsIgnoreCase(data.invitedTo());
            g.blitSprite(invitedHere ? Ui.CARD_SELECTED : Ui.CARD, left + 10, ry, panelW - 20, 20);
            g.fill(left + 16, ry + 6, left + 24, ry + 14, rgb(team.color()));
            g.drawString(font, Component.literal(team.name()).withStyle(ChatFormatting.BOLD),
                    left + 30, ry + 6, rgb(team.color()), false);
            Component count = Component.translatable("coworld.teams.screen.members",
                    team.members().size(), data.maxSize());
            // The member count is placed 8px after the bold name's measured width, so it follows
            // names of any length.
            g.drawString(font, count, left + 30
                    + font.width(Component.literal(team.name()).withStyle(ChatFormatting.BOLD)) + 8,
                    ry + 6, Ui.MUTED, false);
            if (invitedHere) {
                Component join = Component.translatable("coworld.teams.screen.join");
                int bw = font.width(join) + 8;
                // The Join badge is right-aligned 14px from the panel edge; the same rectangle is
                // tested in mouseClicked.
                boolean hover = Ui.inside(mouseX, mouseY, left + panelW - 14 - bw, ry + 4, bw, 12);
                Ui.badge(g, font, join, left + panelW - 14 - bw, ry + 4,
                        hover ? Ui.BADGE_ON : Ui.BADGE_SOON, hover ? Ui.TEXT : Ui.GREEN);
            }
        }
    }

    private boolean leader() {
        TeamPayloads.TeamInfo t = data.myTeam();
        // False while the client player is not yet available, so no kick marks appear and no kick
        // clicks are accepted.
        return t != null && minecraft != null && minecraft.player != null
                && t.leader().equals(minecraft.player.getScoreboardName());
    }

    /** In a team: the roster, who's leading, and who you can still invite. */
    private void renderMine(GuiGraphics g, int mouseX, int mouseY) {
        TeamPayloads.TeamInfo team = data.myTeam();
        int teamColor = rgb(team.color());
        g.blitSprite(Ui.CARD_SELECTED, left + 10, top + 40, panelW - 20, 24);
        g.fill(left + 16, top + 47, left + 26, top + 57, teamColor);
        g.pose().pushPose();
        g.pose().translate(left + 32, top + 46, 0);
        g.pose().scale(1.25f, 1.25f, 1f);
        g.drawString(font, Component.literal(team.name()).withStyle(ChatFormatting.BOLD),
                0, 0, teamColor, true);
        g.pose().popPose();
        Component count = Component.translatable("coworld.teams.screen.members",
                team.members().size(), data.maxSize());
        g.drawString(font, count, left + panelW - 16 - font.width(count), top + 48, Ui.MUTED, false);

        Ui.text(g, font, Component.translatable("coworld.teams.screen.roster"),
                left + 10, top + 70, Ui.TEXT);
        boolean lead = leader();
        int cols = 2;
        // Two roster columns of equal width, with 13px per row.
        int colW = (panelW - 20) / cols;
        List<String> roster = team.members();
        for (int i = 0; i < roster.size(); i++) {
            String name = roster.get(i);
            int x = left + 10 + (i % cols) * colW;
            int y = top + 82 + (i / cols) * 13;
            boolean isLeader = name.equals(team.leader());
            Ui.glyph(g, Ui.ICON_PLAYER, x, y, isLeader ? Ui.GOLD : Ui.TEXT);
            g.drawString(font, (isLeader ? "★ " : "") + name, x + 12, y + 1,
                    isLeader ? Ui.GOLD : Ui.TEXT, false);
            // Kick marks appear only for a leader viewing the roster, and never on the leader's
            // own row.
            if (lead && !isLeader) {
                boolean hover = Ui.inside(mouseX, mouseY, x + colW - 16, y, 12, 11);
                g.drawString(font, "✕", x + colW - 14, y + 1,
                        hover ? Ui.RED : Ui.DIM, false);
            }
        }

        // Invitations, offered only while there's room.
        int inviteY = top + 82 + ((roster.size() + 1) / cols) * 13 + 8;
        Ui.divider(g, left + 10, inviteY - 4, panelW - 20);
        // When the roster is full, a "full" label replaces the candidate badges, and mouseClicked
        // likewise skips invites.
        boolean full = roster.size() >= data.maxSize();
        Ui.text(g, font, Component.translatable(full
                ? "coworld.teams.screen.full" : "coworld.teams.screen.invite"),
                left + 10, inviteY + 2, full ? Ui.GOLD : Ui.TEXT);
        if (!full) {
            int x = left + 10;
            int y = inviteY + 15;
            if (data.candidates().isEmpty()) {
                Ui.text(g, font, Component.translatable("coworld.teams.screen.nobody"),
                        x, y + 2, Ui.DIM);
            }
            for (String name : data.candidates()) {
                Component label = Component.literal("+ " + name);
                int w = font.width(label) + 8;
                if (x + w > left + panelW - 10) {
                    x = left + 10;
                    y += 15;
                }
                boolean hover = Ui.inside(mouseX, mouseY, x, y, w, 12);
                Ui.badge(g, font, label, x, y, hover ? Ui.BADGE_ON : Ui.BADGE_SOON,
                        hover ? Ui.TEXT : Ui.TEAL);
                x += w + 4;
            }
        }
        if (data.chat()) {
            // Draws at most two wrapped lines, placed above the bottom buttons.
            Ui.wrapped(g, font, Component.translatable("coworld.teams.screen.chat_hint"),
                    left + 10, top + panelH - 52, panelW - 20, 2, Ui.DIM);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets, including the name box and buttons, take the click before any of the drawn hit
        // areas.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;

        if (!inTeam()) {
            // Pick a color.
            int sy = top + 76;
            for (int i = 0; i < Teams.COLORS.size(); i++) {
                int x = left + 10 + i * (SWATCH + 3);
                if (Ui.inside(mouseX, mouseY, x, sy, SWATCH, SWATCH)) {
                    color = Teams.COLORS.get(i);
                    ClientNet.playClick();
                    return true;
                }
            }
            // Join a team you were invited into.
            List<TeamPayloads.TeamInfo> teams = data.teams();
            for (int i = 0; i < teams.size() && 116 + i * 22 < panelH - 40; i++) {
                TeamPayloads.TeamInfo team = teams.get(i);
                int ry = top + 116 + i * 22;
                if (team.name().equalsIgnoreCase(data.invitedTo())) {
                    Component join = Component.translatable("coworld.teams.screen.join");
                    int bw = font.width(join) + 8;
                    if (Ui.inside(mouseX, mouseY, left + panelW - 14 - bw, ry + 4, bw, 12)) {
                        send(TeamPayloads.Action.JOIN, team.name());
                        return true;
                    }
                }
            }
            // Without a team, clicks that miss the swatches and Join badges end here, before the
            // roster code that needs a team.
            return false;
        }

        TeamPayloads.TeamInfo team = data.myTeam();
        int cols = 2;
        int colW = (panelW - 20) / cols;
        // A leader may kick any member but themselves.
        if (leader()) {
            List<String> roster = team.members();
            for (int i = 0; i < roster.size(); i++) {
                int x = left + 10 + (i % cols) * colW;
                int y = top + 82 + (i / cols) * 13;
                // The leader's own row has no kick mark, so it is skipped before hit-testing.
                if (roster.get(i).equals(team.leader())) continue;
                if (Ui.inside(mouseX, mouseY, x + colW - 16, y, 12, 11)) {
                    send(TeamPayloads.Action.KICK, roster.get(i));
                    return true;
                }
            }
        }
        // Anyone may invite, including a plain member.
        if (team.members().size() < data.maxSize()) {
            int x = left + 10;
            // Same y as renderMine: the invite-section offset plus the 15px gap to the first badge
            // line.
            int y = top + 82 + ((team.members().size() + 1) / cols) * 13 + 8 + 15;
            for (String name : data.candidates()) {
                int w = font.width(Component.literal("+ " + name)) + 8;
                if (x + w > left + panelW - 10) {
                    x = left + 10;
                    y += 15;
                }
                if (Ui.inside(mouseX, mouseY, x, y, w, 12)) {
                    send(TeamPayloads.Action.INVITE, name);
                    return true;
                }
                x += w + 4;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 257 and 335 are GLFW's Enter and keypad Enter; they submit only while the name box
        // exists and has focus.
        if ((keyCode == 257 || keyCode == 335) && nameBox != null && nameBox.isFocused()) {
            create();
            return true;
        }
        // Other keys, including Escape, go to the default handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the panel is open.
        return false;
    }
}
