/*
 * Shows every UHC scenario as a card in a four-column grid, and a click on a card flips that
 * scenario's bit in an int mask held only by this screen. init sizes the panel and grid from the
 * window and adds the Done and None buttons. renderBackground draws the cards, render adds a
 * tooltip for the hovered card, and mouseClicked toggles the card under the cursor. All three
 * recompute each card's rectangle with the same formula, so they have to stay in step. Nothing is
 * reported until onClose passes the final mask to the callback and reopens the parent screen.
 */
package com.belrovio.coworld.client.gui;

import com.belrovio.coworld.client.ClientNet;
import com.belrovio.coworld.game.uhc.Scenario;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Multi-select for the optional UHC scenarios. The toggle mask edits in memory and is handed
 * to the callback when the screen closes.
 */
public class ScenarioScreen extends Screen {
    /**
     * Cards per row; the row count and each card's position are derived from it.
     */
    private static final int COLUMNS = 4;

    private final Screen parent;
    private final IntConsumer onDone;
    /**
     * Scenario selection bits, starting from the caller's mask; Integer.bitCount of it is the
     * selected count shown under the title.
     */
    private int mask;

    private int left, top, panelW, panelH;
    private int gridX, gridY, cardW, cardH;

    public ScenarioScreen(Screen parent, int initialMask, IntConsumer onDone) {
        super(Component.translatable("coworld.scenario.title"));
        this.parent = parent;
        this.mask = initialMask;
        this.onDone = onDone;
    }

    @Override
    protected void init() {
        // The panel is capped at 440×280 and keeps an 8px margin on each side of smaller windows;
        // it is recomputed on every init, including resizes.
        panelW = Math.min(width - 16, 440);
        panelH = Math.min(height - 16, 280);
        left = (width - panelW) / 2;
        top = (height - panelH) / 2;
        gridX = left + 10;
        gridY = top + 40;
        // Ceiling division, so a partly filled last row still counts: 10 scenarios give (10+3)/4 =
        // 3 rows.
        int rows = (Scenario.values().length + COLUMNS - 1) / COLUMNS;
        // Width left after 10px side padding and a 4px gap between each pair of columns; a 440
        // panel gives (440-20-12)/4 = 102.
        cardW = (panelW - 20 - (COLUMNS - 1) * 4) / COLUMNS;
        // Height between the grid top (40) and the 34px button strip, less the row gaps, split
        // across rows and capped at 40; a 280 panel with 3 rows gives min(40, 198/3) = 40.
        cardH = Math.min(40, (panelH - 40 - 34 - (rows - 1) * 4) / rows);

        addRenderableWidget(new CwButton(left + panelW - 10 - 100, top + panelH - 27, 100, 18,
                Component.translatable("gui.done"), CwButton.Style.PRIMARY, this::onClose));
        addRenderableWidget(new CwButton(left + 10, top + panelH - 27, 90, 18,
                Component.translatable("coworld.scenario.none"), CwButton.Style.NORMAL, () -> {
            // Clears every selection at once; like a card toggle, it only changes the in-memory
            // mask.
            mask = 0;
            ClientNet.playClick();
        }));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.blitSprite(Ui.PANEL, left, top, panelW, panelH);
        g.blitSprite(Ui.EMBLEM, left + 8, top + 5, 24, 24);

        g.pose().pushPose();
        g.pose().translate(left + 36, top + 8, 0);
        g.pose().scale(1.25f, 1.25f, 1f);
        g.drawString(font, getTitle(), 0, 0, -875716, true);
        g.pose().popPose();
        Ui.text(g, font,
                Component.translatable("coworld.scenario.sub", Integer.bitCount(mask)),
                left + 36, top + 22, Ui.MUTED);
        Ui.divider(g, left + 10, top + 33, panelW - 20);

        Scenario[] all = Scenario.values();
        for (int i = 0; i < all.length; i++) {
            // Row-major placement: index 5 lands in column 1, row 1; mouseClicked and render use
            // the identical formula for hit tests.
            int x = gridX + (i % COLUMNS) * (cardW + 4);
            int y = gridY + (i / COLUMNS) * (cardH + 4);
            boolean on = all[i].in(mask);
            boolean hov = Ui.inside(mouseX, mouseY, x, y, cardW, cardH);
            // Selected beats hovered, so a hovered selected card keeps its selected sprite.
            g.blitSprite(on ? Ui.CARD_SELECTED : (hov ? Ui.CARD_HOVER : Ui.CARD), x, y, cardW, cardH);
            g.renderItem(new ItemStack(all[i].icon()), x + 4, y + (cardH - 16) / 2);
            Ui.ellipsized(g, font, all[i].displayName(), x + 23, y + (cardH - 8) / 2,
                    cardW - 27, on ? Ui.TEAL : Ui.TEXT);
            if (on) {
                // A corner tick marking a selected card.
                g.fill(x + cardW - 6, y + 3, x + cardW - 3, y + 6, Ui.TEAL);
            }
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The tooltip is drawn after super.render so it sits above the cards and the buttons.
        super.render(g, mouseX, mouseY, partialTick);
        Scenario[] all = Scenario.values();
        for (int i = 0; i < all.length; i++) {
            int x = gridX + (i % COLUMNS) * (cardW + 4);
            int y = gridY + (i / COLUMNS) * (cardH + 4);
            if (Ui.inside(mouseX, mouseY, x, y, cardW, cardH)) {
                List<FormattedCharSequence> lines = new ArrayList<>();
                lines.add(all[i].displayName().copy().withStyle(ChatFormatting.GOLD).getVisualOrderText());
                // Wraps the description at 220px under the gold name line.
                lines.addAll(font.split(all[i].description().copy().withStyle(ChatFormatting.GRAY), 220));
                g.renderTooltip(font, lines, mouseX, mouseY);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Buttons get the click first, so a click on Done or None never reaches the card grid.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        Scenario[] all = Scenario.values();
        for (int i = 0; i < all.length; i++) {
            int x = gridX + (i % COLUMNS) * (cardW + 4);
            int y = gridY + (i / COLUMNS) * (cardH + 4);
            if (Ui.inside(mouseX, mouseY, x, y, cardW, cardH)) {
                // XOR flips only this scenario's bit, so a second click on the same card undoes
                // the first.
                mask ^= Scenario.bit(all[i]);
                ClientNet.playClick();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClose() {
        // The callback runs before the parent is restored, so the parent gets the mask before it
        // is shown again.
        onDone.accept(mask);
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the screen is open.
        return false;
    }
}
