/*
 * Draws a side-by-side grid of chunks from a ClaimPayloads.Map snapshot. Terrain colour samples
 * are drawn first, then a translucent tint and region borders for claimed chunks. On top come the
 * player's dot and a hover outline, and render() adds a tooltip for the chunk under the cursor.
 * layout() derives the cell size and every panel position from the snapshot's side and the screen
 * height. Clicks go to the Done button first, then the trust column, then the map, each sending a
 * ClaimPayloads.Act. The view changes only when update() brings a new snapshot, whose notice can
 * replace the legend for three seconds.
 */
package com.belrovio.coworld.client.gui;

import com.belrovio.coworld.client.ClientNet;
import com.belrovio.coworld.net.ClaimPayloads;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The chunk-claim map: a grid of chunks around the player, each shaded by who holds it — unclaimed
 * land, the player's own claims, a trusted friend's claims, or another player's claims. Left click
 * claims a chunk, right click releases it. A side column lists trusted players and nearby players
 * who can be trusted.
 */
public class ClaimMapScreen extends Screen {

    /**
     * The same three colours tint claimed chunks, draw their borders and fill the legend swatches.
     */
    private static final int MINE = 0xFF3FE0D0;
    private static final int ALLY = 0xFF5AA9FF;
    private static final int OTHER = 0xFFFF6B6B;

    private ClaimPayloads.Map data;
    private int left, top, panelW, panelH;
    private int mapX, mapY, cell;
    private Component notice = Component.empty();
    /**
     * Wall-clock milliseconds until which the notice replaces the legend.
     */
    private long noticeUntil;

    // Right-hand column: who this player has trusted, with nearby players to add.
    private static final int SIDE_W = 112;
    /**
     * Left edge of the trust column, set by layout().
     */
    private int sideX;

    public ClaimMapScreen(ClaimPayloads.Map data) {
        super(Component.translatable("coworld.claims.map.title"));
        this.data = data;
    }

    /** Replace the snapshot after the server answers a claim or trust action. */
    public void update(ClaimPayloads.Map newData) {
        this.data = newData;
        // An empty notice leaves any notice already showing in place instead of clearing it.
        if (!newData.notice().getString().isEmpty()) {
            notice = newData.notice();
            noticeUntil = System.currentTimeMillis() + 3000;
        }
        // Re-run because the new snapshot's side decides the cell size and panel geometry.
        layout();
    }

    @Override
    protected void init() {
        layout();
        addRenderableWidget(new CwButton(left + panelW - 10 - 70, top + panelH - 27, 70, 18,
                Component.translatable("gui.done"), CwButton.Style.NORMAL, this::onClose));
    }

    private void layout() {
        int side = data.side();
        // Pixels per terrain sample are chosen so the map fits the screen height minus 88 px for
        // header and footer, clamped to 2..6. For example, height 400 with side * SAMPLES equal to
        // 36 gives 312 / 36 = 8, clamped to 6.
        int pixels = Math.max(2, Math.min(6, (height - 88) / (side * ClaimPayloads.SAMPLES)));
        cell = pixels * ClaimPayloads.SAMPLES; // 4x4 terrain samples per chunk

        int mapSize = cell * side;
        // Width is a 10-px margin, the map, a 10-px gap, the trust column and a 10-px margin;
        // height adds 72 px for the title and the footer.
        panelW = mapSize + 20 + SIDE_W + 10;
        panelH = mapSize + 72;
        left = (width - panelW) / 2;
        top = (height - panelH) / 2;
        mapX = left + 10;
        mapY = top + 38;
        sideX = mapX + mapSize + 10;
    }

    /** Trusted players (click to remove) and nearby players (click to trust). */
    private void renderFriends(GuiGraphics g, int mouseX, int mouseY) {
        // Each y step here must match clickFriends step for step, or clicks land on the wrong
        // name.
        int y = mapY;
        g.drawString(font, Component.translatable("coworld.claims.map.trusted"), sideX, y, 0xFFEEF2FF, false);
        y += 12;
        if (data.trusted().isEmpty()) {
            Ui.ellipsized(g, font, Component.translatable("coworld.claims.map.trusted_none"),
                    sideX, y, SIDE_W, 0xFF5B6180);
            // The placeholder takes exactly one row, which clickFriends also skips when the list
            // is empty.
            y += 12;
        }
        for (String name : data.trusted()) {
            boolean over = Ui.inside(mouseX, mouseY, sideX, y - 1, SIDE_W, 11);
            Ui.glyph(g, Ui.ICON_PLAYER, sideX, y, 0xFF6FE0A8);
            Ui.ellipsized(g, font, Component.literal(name), sideX + 12, y + 1, SIDE_W - 26, 0xFFEEF2FF);
            g.drawString(font, "✕", sideX + SIDE_W - 10, y + 1, over ? 0xFFFF7A72 : 0xFF5B6180, false);
            y += 12;
        }

        // The 6-px gap plus the 12-px header equal the 18 px that clickFriends adds between the
        // two lists.
        y += 6;
        g.drawString(font, Component.translatable("coworld.claims.map.trust_add"), sideX, y, 0xFFEEF2FF, false);
        y += 12;
        if (data.candidates().isEmpty()) {
            Ui.wrapped(g, font, Component.translatable("coworld.claims.map.trust_nobody"),
                    sideX, y, SIDE_W, 3, 0xFF5B6180);
        }
        for (String name : data.candidates()) {
            Component label = Component.literal("+ " + name);
            boolean over = Ui.inside(mouseX, mouseY, sideX, y, SIDE_W, 12);
            Ui.badge(g, font, label, sideX, y, over ? Ui.BADGE_ON : Ui.BADGE_SOON,
                    over ? 0xFFEEF2FF : 0xFF3FD1C3);
            y += 14;
        }
    }

    /** Click a trusted name to remove them, or a nearby name to trust them. */
    private boolean clickFriends(double mouseX, double mouseY) {
        // Starts below the 12-px "trusted" header, as renderFriends does.
        int y = mapY + 12;
        if (data.trusted().isEmpty()) {
            y += 12;
        }
        for (String name : data.trusted()) {
            if (Ui.inside(mouseX, mouseY, sideX, y - 1, SIDE_W, 11)) {
                // Trust actions carry the player name; the chunk coordinates are unused and sent
                // as 0.
                ClientNet.send(new ClaimPayloads.Act(ClaimPayloads.Action.UNTRUST, 0, 0, name));
                ClientNet.playClick();
                return true;
            }
            y += 12;
        }
        y += 18;
        for (String name : data.candidates()) {
            if (Ui.inside(mouseX, mouseY, sideX, y, SIDE_W, 12)) {
                ClientNet.send(new ClaimPayloads.Act(ClaimPayloads.Action.TRUST, 0, 0, name));
                ClientNet.playClick();
                return true;
            }
            y += 14;
        }
        return false;
    }

    /** Colour for a claim state: 1 = own, 2 = trusted ally, 3 = other player, anything else none. */
    private int stateColor(byte state) {
        // An unknown state maps to colour 0. Once tinted, that becomes 0x78000000, a translucent
        // black.
        return switch (state) {
            case ClaimPayloads.MINE -> MINE;
            case ClaimPayloads.ALLY -> ALLY;
            case ClaimPayloads.OTHER -> OTHER;
            default -> 0;
        };
    }

    /** Chunk index under the cursor, or -1. */
    private int hovered(double mouseX, double mouseY) {
        int side = data.side();
        // Returning early for points outside the map matters because a small negative offset would
        // otherwise truncate to 0 and select column or row 0.
        if (!Ui.inside(mouseX, mouseY, mapX, mapY, cell * side, cell * side)) {
            return -1;
        }
        int dx = (int) ((mouseX - mapX) / cell);
        int dz = (int) ((mouseY - mapY) / cell);
        // Row-major index, matching the order of states, owners and colors; for example, side 9,
        // column 2, row 3 gives 29.
        return dz * side + dx;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.blitSprite(Ui.PANEL, left, top, panelW, panelH);
        g.blitSprite(Ui.EMBLEM, left + 8, top + 5, 24, 24);
        g.pose().pushPose();
        g.pose().translate(left + 36, top + 8, 0);
        g.pose().scale(1.25f, 1.25f, 1.0f);
        g.drawString(font, getTitle(), 0, 0, 0xFFEEF2FF, true);
        g.pose().popPose();

        Component count = Component.translatable("coworld.claims.map.count",
                data.used(), data.max());
        g.drawString(font, count, left + 36, top + 21,
                data.used() >= data.max() ? 0xFFF2C94C : 0xFF8A90A8, false);
        Ui.divider(g, left + 10, top + 31, panelW - 20);

        int side = data.side();
        int samples = ClaimPayloads.SAMPLES;
        // cell is pixels * SAMPLES, so it divides evenly into samples of px pixels each.
        int px = cell / samples;
        g.blitSprite(Ui.INSET, mapX - 2, mapY - 2, cell * side + 4, cell * side + 4);

        for (int i = 0; i < side * side; i++) {
            int cx = mapX + (i % side) * cell;
            int cy = mapY + (i / side) * cell;
            for (int s = 0; s < samples * samples; s++) {
                // colors holds samples * samples entries per chunk, stored chunk after chunk and
                // row-major within each chunk.
                int color = data.colors()[i * samples * samples + s];
                int sx = cx + (s % samples) * px;
                int sy = cy + (s / samples) * px;
                // A sample colour of 0 is drawn as a dark fill instead.
                g.fill(sx, sy, sx + px, sy + px, color == 0 ? 0xFF10131C : color);
            }
            // Faint chunk grid lines.
            g.fill(cx, cy, cx + cell, cy + 1, 0x22000000);
            g.fill(cx, cy, cx + 1, cy + cell, 0x22000000);
        }

        // Claim tint, with borders only on edges where the neighbouring owner differs, so claims read as regions.
        for (int i = 0; i < side * side; i++) {
            // A second pass so the tints and borders lie over all terrain and grid lines,
            // including those of neighbouring chunks drawn later in the first pass.
            byte state = data.states()[i];
            if (state == ClaimPayloads.FREE) {
                continue;
            }
            int color = stateColor(state);
            int cx = mapX + (i % side) * cell;
            int cy = mapY + (i / side) * cell;
            // Keeps the RGB and replaces the alpha with 0x78, a little under half opacity.
            g.fill(cx, cy, cx + cell, cy + cell, (color & 0x00FFFFFF) | 0x78000000);

            String owner = data.owners().get(i);
            int cxCoord = i % side;
            int czCoord = i / side;
            // A side gets a border when it is at the map edge or the neighbour's owner string
            // differs. The edge test comes first, so i - side, i + side, i - 1 and i + 1 are only
            // read when they lie inside the grid.
            if (czCoord == 0 || !owner.equals(data.owners().get(i - side))) {
                g.fill(cx, cy, cx + cell, cy + 1, color);
            }
            if (czCoord == side - 1 || !owner.equals(data.owners().get(i + side))) {
                g.fill(cx, cy + cell - 1, cx + cell, cy + cell, color);
            }
            if (cxCoord == 0 || !owner.equals(data.owners().get(i - 1))) {
                g.fill(cx, cy, cx + 1, cy + cell, color);
            }
            if (cxCoord == side - 1 || !owner.equals(data.owners().get(i + 1))) {
                g.fill(cx + cell - 1, cy, cx + cell, cy + cell, color);
            }
        }

        // The player's position on the map.
        double mapOriginX = (data.centerX() - data.radius()) * 16.0;
        double mapOriginZ = (data.centerZ() - data.radius()) * 16.0;
        // Block offset / 16 gives chunks, and times cell gives pixels. For example, centre chunk
        // 10 with radius 4 puts the origin at block 96, so a player at x 100 with a 24-px cell is
        // 4 / 16 * 24 = 6 px in.
        int dotX = mapX + (int) ((data.playerX() - mapOriginX) / 16.0 * cell);
        int dotZ = mapY + (int) ((data.playerZ() - mapOriginZ) / 16.0 * cell);
        g.fill(dotX - 1, dotZ - 1, dotX + 2, dotZ + 2, 0xFF000000);
        g.fill(dotX, dotZ, dotX + 1, dotZ + 1, 0xFFFFFFFF);

        // The hover outline is drawn after the tints and the dot so it stays visible on top.
        int hover = hovered(mouseX, mouseY);
        if (hover >= 0) {
            int cx = mapX + (hover % side) * cell;
            int cy = mapY + (hover / side) * cell;
            g.renderOutline(cx, cy, cell, cell, 0xFFFFFFFF);
        }

        renderFriends(g, mouseX, mouseY);

        int legendY = top + panelH - 22;
        // While the notice is live it takes the legend's place on the footer line.
        if (System.currentTimeMillis() < noticeUntil) {
            Ui.ellipsized(g, font, notice, left + 10, legendY, panelW - 96, 0xFFEEF2FF);
        } else {
            int x = left + 10;
            x = legend(g, x, legendY, MINE, Component.translatable("coworld.claims.map.mine"));
            x = legend(g, x, legendY, ALLY, Component.translatable("coworld.claims.map.ally"));
            legend(g, x, legendY, OTHER, Component.translatable("coworld.claims.map.other"));
        }
    }

    private int legend(GuiGraphics g, int x, int y, int color, Component label) {
        g.fill(x, y + 1, x + 7, y + 8, color);
        g.drawString(font, label, x + 10, y, 0xFF8A90A8, false);
        // Returns the x for the next entry: a 7-px swatch, a 3-px gap, the label and 12 px of
        // spacing.
        return x + 10 + font.width(label) + 12;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawn after super.render so the tooltip sits above the widgets.
        super.render(g, mouseX, mouseY, partialTick);
        int hover = hovered(mouseX, mouseY);
        if (hover < 0) {
            return;
        }
        int side = data.side();
        // Converts the row-major index back to world chunk coordinates, the same way mouseClicked
        // does.
        int chunkX = data.centerX() - data.radius() + hover % side;
        int chunkZ = data.centerZ() - data.radius() + hover / side;

        List<FormattedCharSequence> lines = new ArrayList<>();
        lines.add(Component.translatable("coworld.claims.map.chunk",
                chunkX * 16 + 8, chunkZ * 16 + 8).withStyle(ChatFormatting.WHITE).getVisualOrderText());

        byte state = data.states()[hover];
        String owner = data.owners().get(hover);
        Component status = switch (state) {
            case ClaimPayloads.MINE -> Component.translatable("coworld.claims.map.yours")
                    .withStyle(ChatFormatting.GREEN);
            case ClaimPayloads.ALLY -> Component.translatable("coworld.claims.entering", owner)
                    .withStyle(ChatFormatting.AQUA);
            case ClaimPayloads.OTHER -> Component.translatable("coworld.claims.entering", owner)
                    .withStyle(ChatFormatting.RED);
            default -> Component.translatable("coworld.claims.wilderness").withStyle(ChatFormatting.GRAY);
        };
        lines.add(status.getVisualOrderText());
        // Only free and own chunks get a click hint; ally and other chunks show just their owner.
        if (state == ClaimPayloads.FREE) {
            lines.add(Component.translatable("coworld.claims.map.click_claim")
                    .withStyle(ChatFormatting.DARK_GRAY).getVisualOrderText());
        } else if (state == ClaimPayloads.MINE) {
            lines.add(Component.translatable("coworld.claims.map.click_release")
                    .withStyle(ChatFormatting.DARK_GRAY).getVisualOrderText());
        }
        g.renderTooltip(font, lines, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        // The trust column reacts only to the left button.
        if (button == 0 && clickFriends(mouseX, mouseY)) {
            return true;
        }
        int hover = hovered(mouseX, mouseY);
        // Left click (0) sends CLAIM and right click (1) sends RELEASE, whatever the chunk's
        // state; other buttons are ignored.
        if (hover >= 0 && button <= 1) {
            int side = data.side();
            int chunkX = data.centerX() - data.radius() + hover % side;
            int chunkZ = data.centerZ() - data.radius() + hover / side;
            ClientNet.send(new ClaimPayloads.Act(
                    button == 0 ? ClaimPayloads.Action.CLAIM : ClaimPayloads.Action.RELEASE, chunkX, chunkZ, ""));
            ClientNet.playClick();
            return true;
        }
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
