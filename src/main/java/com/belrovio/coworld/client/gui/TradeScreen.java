/*
 * Shows a trade panel with two tabs, a shop with buy and sell buttons and a market of player
 * listings, built from a data snapshot that the caller passes in and later replaces through
 * update. init fixes the panel and list rectangles. Drawing, tooltips and clicks each recompute
 * the same two-column card layout from those rectangles, the scroll offset and whether a scrollbar
 * gutter is reserved, so these formulas must change together. A click on a tab changes local
 * state; a click on a card button sends an Action to the server instead.
 */
package com.belrovio.coworld.client.gui;

import com.belrovio.coworld.client.ClientNet;
import com.belrovio.coworld.net.TradePayloads;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/** The shop and the player market. */
public class TradeScreen extends Screen {

    /**
     * A row takes CARD_H + GAP = 42 px. The scroll limit and the hit-test both divide by that
     * pitch.
     */
    private static final int CARD_H = 38;
    private static final int GAP = 4;

    /**
     * Replaced whole by update, so indexes sent in shop actions point into whichever snapshot is
     * current at click time.
     */
    private TradePayloads.Data data;
    /**
     * 0 is the shop and 1 is the market. The constructor and update move it off 0 whenever the
     * snapshot offers no shop.
     */
    private int tab;
    /**
     * Pixel offset into the card list. It is clamped to 0..maxScroll on every background draw and
     * on every wheel event.
     */
    private double scroll;

    private int left, top, panelW, panelH;
    private int listX, listY, listW, listH;

    public TradeScreen(TradePayloads.Data data) {
        super(Component.translatable("coworld.trade.title"));
        this.data = data;
        this.tab = data.shop() ? 0 : 1;
    }

    /**
     * scroll is not reset here; the next draw clamps it to the new content height.
     */
    public void update(TradePayloads.Data newData) {
        this.data = newData;
        if (tab == 0 && !newData.shop()) tab = 1;
    }

    @Override
    protected void init() {
        // The panel is capped at 440x290 and keeps 8 px of margin on each side of smaller windows;
        // for example, a width of 300 gives panelW 284 and left 8.
        panelW = Math.min(width - 16, 440);
        panelH = Math.min(height - 16, 290);
        left = (width - panelW) / 2;
        top = (height - panelH) / 2;

        listX = left + 10;
        listY = top + 56;
        listW = panelW - 20;
        // The list starts 56 px below the panel top, under the title, divider and tabs, and leaves
        // 30 px at the bottom for the Done button.
        listH = panelH - 56 - 30;

        // Done is the only real widget; tabs and card buttons are drawn and hit-tested by hand.
        addRenderableWidget(new CwButton(left + panelW - 80, top + panelH - 26, 70, 18,
                Component.translatable("gui.done"), CwButton.Style.NORMAL, this::onClose));
    }

    private int count() {
        return tab == 0 ? data.shopEntries().size() : data.marketEntries().size();
    }

    private int rows() {
        // Two cards per row, rounded up: 5 entries give 3 rows.
        return (count() + 1) / 2;
    }

    private int maxScroll() {
        // Content height is the rows times 42, minus the trailing gap. With panelH 290, listH is
        // 204, so 7 rows give 290 - 4 - 204 = 86 px of scroll.
        return Math.max(0, rows() * (CARD_H + GAP) - GAP - listH);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.blitSprite(Ui.PANEL, left, top, panelW, panelH);
        g.blitSprite(Ui.EMBLEM, left + 8, top + 5, 24, 24);

        // The pose is pushed and popped so that only the title is scaled by 1.25.
        g.pose().pushPose();
        g.pose().translate(left + 36, top + 9, 0);
        g.pose().scale(1.25F, 1.25F, 1F);
        g.drawString(font, getTitle(), 0, 0, 0xFFEEF2FF, true);
        g.pose().popPose();

        // Digits are grouped with commas in every locale, and the commas become narrow no-break
        // spaces, so 1234567 shows as "1 234 567".
        String balance = String.format(Locale.ROOT, "%,d", data.balance()).replace(',', '\u202f');
        // The text ends 12 px from the panel's right edge, and the 10 px coin ends 5 px before the
        // text starts.
        int bw = font.width(balance);
        g.blitSprite(Ui.sprite("hud/coin"), left + panelW - 14 - bw - 13, top + 13, 10, 10);
        g.drawString(font, balance, left + panelW - 12 - bw, top + 14, 0xFFFFE066, true);

        Ui.divider(g, left + 10, top + 33, panelW - 20);

        // Tabs
        int tx = listX;
        // An unavailable tab is skipped entirely, so the other tab moves to listX. mouseClicked
        // repeats this loop and the label width + 16 sizing to hit-test the tabs.
        for (int i = 0; i < 2; i++) {
            boolean available = i == 0 ? data.shop() : data.market();
            if (!available) continue;
            Component label = Component.translatable(i == 0 ? "coworld.trade.shop" : "coworld.trade.market");
            int w = font.width(label) + 16;
            boolean hovered = Ui.inside(mouseX, mouseY, tx, top + 37, w, 15);
            g.blitSprite(tab == i ? Ui.TAB_SELECTED : hovered ? Ui.TAB_HOVER : Ui.TAB,
                    tx, top + 37, w, 15);
            g.drawString(font, label, tx + 8, top + 41, tab == i ? Ui.TEAL : Ui.TEXT, false);
            tx += w + GAP;
        }
        Component hint = Component.translatable(
                tab == 0 ? "coworld.trade.hint" : "coworld.trade.market_hint");
        // tx already includes GAP after the last tab, so the hint starts 10 px after it.
        g.drawString(font, hint, tx + 6, top + 41, Ui.DIM, false);

        // Clamped here because a new snapshot or a resized window can shrink the content below the
        // current offset.
        scroll = Mth.clamp(scroll, 0, maxScroll());

        g.blitSprite(Ui.INSET, listX - 2, listY - 2, listW + 4, listH + 4);
        // An empty list shows a message and returns before the scissor is enabled.
        if (count() == 0) {
            Ui.centered(g, font, Component.translatable(
                    tab == 0 ? "coworld.trade.empty_shop" : "coworld.trade.empty_market"),
                    listX + listW / 2, listY + listH / 2 - 4, Ui.MUTED);
            return;
        }

        // Clips cards that are partly scrolled out of the list.
        g.enableScissor(listX, listY, listX + listW, listY + listH);
        // When the list can scroll, 8 px on the right are reserved; the rest is split into two
        // columns with GAP between them. For example, listW 420 gives (420 - 4 - 8) / 2 = 204.
        int cardW = (listW - GAP - (maxScroll() > 0 ? 8 : 0)) / 2;
        for (int i = 0; i < count(); i++) {
            // Even indexes go in the left column and odd indexes in the right.
            int x = listX + (i % 2) * (cardW + GAP);
            int y = listY + (i / 2) * (CARD_H + GAP) - (int) scroll;
            // Cards that lie wholly outside the visible list are skipped.
            if (y + CARD_H < listY || y > listY + listH) continue;

            if (tab == 0) {
                renderShopCard(g, data.shopEntries().get(i), x, y, cardW, mouseX, mouseY);
            } else {
                renderMarketCard(g, data.marketEntries().get(i), x, y, cardW, mouseX, mouseY);
            }
        }
        g.disableScissor();
    }

    private void renderShopCard(GuiGraphics g, TradePayloads.ShopEntry entry, int x, int y, int w,
                                int mouseX, int mouseY) {
        g.blitSprite(Ui.CARD, x, y, w, CARD_H);
        g.blitSprite(Ui.INSET, x + 5, y + 5, 22, 22);
        g.renderItem(entry.stack(), x + 8, y + 8);
        g.renderItemDecorations(font, entry.stack(), x + 8, y + 8);

        Ui.ellipsized(g, font, entry.stack().getHoverName(), x + 32, y + 5, w - 36, Ui.TEXT);

        // Width left after the 32 px icon column, 2 px between the buttons and 4 px on the right:
        // a 204 px card gives two buttons of 83 px.
        int half = (w - 32 - 6) / 2;
        int bx = x + 32, by = y + 18;
        priceButton(g, bx, by, half, entry.buy(), "coworld.trade.buy", mouseX, mouseY, true);
        // The sell button is usable only while the player owns at least one of the item.
        priceButton(g, bx + half + 2, by, half, entry.sell(), "coworld.trade.sell", mouseX, mouseY,
                entry.owned() > 0);

        // How many the player holds.
        if (entry.sell() >= 0 && entry.owned() > 0) {
            String owned = "×" + entry.owned();
            g.drawString(font, owned, x + w - 5 - font.width(owned), y + 5, 0xFF6FE0A8, false);
        }
    }

    private void priceButton(GuiGraphics g, int x, int y, int w, int price, String key,
                             int mouseX, int mouseY, boolean usable) {
        // A negative price means the action is not offered: the button is drawn disabled with a
        // dash. When usable is false, the price is still drawn, dimmed and without a hover state.
        boolean possible = price >= 0;
        boolean hovered = possible && usable && Ui.inside(mouseX, mouseY, x, y, w, 15);
        g.blitSprite(!possible ? Ui.sprite("widget/button_disabled")
                : hovered ? Ui.sprite("widget/button_hover") : Ui.sprite("widget/button"),
                x, y, w, 15);
        if (!possible) {
            Ui.centered(g, font, Component.literal("—"), x + w / 2, y + 4, Ui.DIM);
            return;
        }
        Component label = Component.translatable(key, price);
        // The extra 11 px covers the 9 px coin and its spacing, so the label and coin are centered
        // as one block.
        int lw = font.width(label) + 11;
        int lx = x + (w - lw) / 2;
        g.drawString(font, label, lx, y + 4, usable ? Ui.TEXT : Ui.DIM, false);
        g.blitSprite(Ui.sprite("hud/coin"), lx + lw - 10, y + 3, 9, 9);
    }

    private void renderMarketCard(GuiGraphics g, TradePayloads.MarketEntry entry, int x, int y, int w,
                                  int mouseX, int mouseY) {
        // The player's own listings get the selected card, their price under the seller line, and
        // a Withdraw button; other listings show their price on a buy button.
        g.blitSprite(entry.mine() ? Ui.CARD_SELECTED : Ui.CARD, x, y, w, CARD_H);
        g.blitSprite(Ui.INSET, x + 5, y + 5, 22, 22);
        g.renderItem(entry.stack(), x + 8, y + 8);
        g.renderItemDecorations(font, entry.stack(), x + 8, y + 8);

        Ui.ellipsized(g, font, entry.stack().getHoverName(), x + 32, y + 5, w - 36, Ui.TEXT);
        g.drawString(font, Component.translatable("coworld.trade.seller", entry.seller()),
                x + 32, y + 15, Ui.MUTED, false);
        if (entry.mine()) {
            g.drawString(font, String.valueOf(entry.price()), x + 32, y + CARD_H - 14, 0xFFFFE066, false);
            g.blitSprite(Ui.sprite("hud/coin"), x + 34 + font.width(String.valueOf(entry.price())),
                    y + CARD_H - 15, 9, 9);
        }

        // A 70x14 button 5 px from the card's right edge and 18 px above its bottom. mouseClicked
        // tests the same rectangle as x + cardW - 75.
        int bw = 70, bx = x + w - bw - 5, by = y + CARD_H - 18;
        boolean hovered = Ui.inside(mouseX, mouseY, bx, by, bw, 14);
        g.blitSprite(entry.mine()
                        ? (hovered ? Ui.sprite("widget/button_danger_hover") : Ui.sprite("widget/button_danger"))
                        : (hovered ? Ui.sprite("widget/button_primary_hover") : Ui.sprite("widget/button_primary")),
                bx, by, bw, 14);
        Component label = entry.mine()
                ? Component.translatable("coworld.trade.withdraw")
                : Component.literal(String.valueOf(entry.price()));
        // Only the price label reserves 11 px for the coin; Withdraw is centered on its own width.
        int lw = font.width(label) + (entry.mine() ? 0 : 11);
        g.drawString(font, label, bx + (bw - lw) / 2, by + 3, 0xFFFFFFFF, false);
        if (!entry.mine()) {
            g.blitSprite(Ui.sprite("hud/coin"), bx + (bw - lw) / 2 + lw - 10, by + 2, 9, 9);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The tooltip is drawn after super.render so it sits above the panel and the cards.
        super.render(g, mouseX, mouseY, partialTick);

        int index = indexAt(mouseX, mouseY);
        if (index >= 0 && Ui.inside(mouseX, mouseY, listX, listY, listW, listH)) {
            ItemStack stack = tab == 0 ? data.shopEntries().get(index).stack()
                    : data.marketEntries().get(index).stack();
            int cardW = (listW - GAP - (maxScroll() > 0 ? 8 : 0)) / 2;
            int x = listX + (index % 2) * (cardW + GAP);
            int y = listY + (index / 2) * (CARD_H + GAP) - (int) scroll;
            // The item tooltip shows only over the 22x22 icon inset, not over the whole card.
            if (Ui.inside(mouseX, mouseY, x + 5, y + 5, 22, 22)) {
                List<FormattedCharSequence> lines = new ArrayList<>();
                for (var line : Screen.getTooltipFromItem(minecraft, stack)) {
                    lines.add(line.getVisualOrderText());
                }
                g.renderTooltip(font, lines, mouseX, mouseY);
            }
        }
    }

    /** The card under the given point, or -1. */
    private int indexAt(double mouseX, double mouseY) {
        // The gap after a card counts as part of that card's cell. For example, a point 100 px
        // down the scrolled content is in row 100 / 42 = 2, and column 1 then gives index 5.
        // Points right of the two columns give column 2 and are rejected.
        if (!Ui.inside(mouseX, mouseY, listX, listY, listW, listH)) return -1;
        int cardW = (listW - GAP - (maxScroll() > 0 ? 8 : 0)) / 2;
        int column = (int) ((mouseX - listX) / (cardW + GAP));
        int row = (int) ((mouseY - listY + scroll) / (CARD_H + GAP));
        int index = row * 2 + column;
        return column <= 1 && index < count() ? index : -1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The Done button gets the click first.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;

        int tx = listX;
        for (int i = 0; i < 2; i++) {
            boolean available = i == 0 ? data.shop() : data.market();
            if (!available) continue;
            int w = font.width(Component.translatable(
                    i == 0 ? "coworld.trade.shop" : "coworld.trade.market")) + 16;
            if (Ui.inside(mouseX, mouseY, tx, top + 37, w, 15)) {
                tab = i;
                // Switching tabs starts the new list at the top.
                scroll = 0;
                ClientNet.playClick();
                return true;
            }
            tx += w + GAP;
        }

        int index = indexAt(mouseX, mouseY);
        if (index < 0) return false;

        int cardW = (listW - GAP - (maxScroll() > 0 ? 8 : 0)) / 2;
        int x = listX + (index % 2) * (cardW + GAP);
        int y = listY + (index / 2) * (CARD_H + GAP) - (int) scroll;
        // Holding Shift sends 8 lots instead of 1 for shop actions; market actions always send 1.
        int lots = hasShiftDown() ? 8 : 1;

        if (tab == 0) {
            int half = (cardW - 32 - 6) / 2;
            TradePayloads.ShopEntry shopEntry = data.shopEntries().get(index);
            // These rectangles match the positions where renderShopCard places the price buttons.
            // Buying is not tied to the owned count, but selling is.
            if (shopEntry.buy() >= 0 && Ui.inside(mouseX, mouseY, x + 32, y + 18, half, 15)) {
                // Shop actions carry the entry's index in shopEntries.
                ClientNet.send(new TradePayloads.Action(TradePayloads.Kind.BUY, index, lots));
                return true;
            }
            if (shopEntry.sell() >= 0 && shopEntry.owned() > 0
                    && Ui.inside(mouseX, mouseY, x + 32 + half + 2, y + 18, half, 15)) {
                ClientNet.send(new TradePayloads.Action(TradePayloads.Kind.SELL, index, lots));
                return true;
            }
        } else {
            TradePayloads.MarketEntry entry = data.marketEntries().get(index);
            if (Ui.inside(mouseX, mouseY, x + cardW - 75, y + CARD_H - 18, 70, 14)) {
                // Market actions carry the listing id, not its index in the list. They withdraw
                // the player's own listing or buy someone else's.
                ClientNet.send(new TradePayloads.Action(
                        entry.mine() ? TradePayloads.Kind.MARKET_CANCEL : TradePayloads.Kind.MARKET_BUY,
                        entry.id(), 1));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel step moves the list 24 px, and a positive scrollY moves it toward the top.
        // The event is always consumed.
        scroll = Mth.clamp(scroll - scrollY * 24, 0, maxScroll());
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
