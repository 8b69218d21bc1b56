/*
 * Gathers the palette colors, the sprite locations in the "coworld" namespace, and static draw
 * helpers that screens call with their own GuiGraphics and Font. Only glyph changes shared render
 * state: it tints the shader color and then resets it to white. The text, centered and ellipsized
 * helpers draw with a shadow; wrapped and badge draw without one.
 */
package com.belrovio.coworld.client.gui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** Shared client-side style: palette, texture names and small draw helpers. */
public final class Ui {

    private Ui() {}

    // ---- Palette (ARGB) ----
    public static final int TEXT = 0xFFEEF2FF;
    public static final int MUTED = 0xFF8A90A8;
    public static final int DIM = 0xFF5B6180;
    public static final int TEAL = 0xFF3FD1C3;
    public static final int VIOLET = 0xFFB4A0FF;
    public static final int GOLD = 0xFFF2C94C;
    public static final int RED = 0xFFFF7A72;
    public static final int GREEN = 0xFF6FE0A8;
    public static final int DIVIDER = 0xFF2A2F44;

    // ---- Textures (see assets/coworld/textures/gui/sprites) ----
    public static final ResourceLocation PANEL = sprite("widget/panel");
    public static final ResourceLocation INSET = sprite("widget/inset");
    public static final ResourceLocation CARD = sprite("widget/card");
    public static final ResourceLocation CARD_HOVER = sprite("widget/card_hover");
    public static final ResourceLocation CARD_SELECTED = sprite("widget/card_selected");

    public static final ResourceLocation TEXT_FIELD = sprite("widget/text_field");

    public static final ResourceLocation TOGGLE_ON = sprite("widget/toggle_on");
    public static final ResourceLocation TOGGLE_OFF = sprite("widget/toggle_off");
    public static final ResourceLocation TOGGLE_DISABLED = sprite("widget/toggle_disabled");

    public static final ResourceLocation SLIDER_TRACK = sprite("widget/slider_track");
    public static final ResourceLocation SLIDER_FILL = sprite("widget/slider_fill");
    public static final ResourceLocation SLIDER_KNOB = sprite("widget/slider_knob");
    public static final ResourceLocation SLIDER_KNOB_HOVER = sprite("widget/slider_knob_hover");

    public static final ResourceLocation TAB = sprite("widget/tab");
    public static final ResourceLocation TAB_HOVER = sprite("widget/tab_hover");
    public static final ResourceLocation TAB_SELECTED = sprite("widget/tab_selected");

    public static final ResourceLocation SCROLLBAR = sprite("widget/scrollbar");
    public static final ResourceLocation SCROLLBAR_HOVER = sprite("widget/scrollbar_hover");

    public static final ResourceLocation BADGE_SOON = sprite("widget/badge_soon");
    public static final ResourceLocation BADGE_ON = sprite("widget/badge_on");
    public static final ResourceLocation BADGE_WARN = sprite("widget/badge_warn");

    public static final ResourceLocation EMBLEM = sprite("icon/emblem");
    public static final ResourceLocation EMBLEM_SMALL = sprite("icon/emblem_small");

    public static final ResourceLocation ICON_PLAYER = sprite("icon/player");
    public static final ResourceLocation ICON_PLUS = sprite("icon/plus");
    public static final ResourceLocation ICON_GEAR = sprite("icon/gear");
    public static final ResourceLocation ICON_TRASH = sprite("icon/trash");
    public static final ResourceLocation ICON_ARROW = sprite("icon/arrow");
    public static final ResourceLocation ICON_HERE = sprite("icon/here");
    public static final ResourceLocation ICON_LOCK = sprite("icon/lock");
    public static final ResourceLocation ICON_SEARCH = sprite("icon/search");
    public static final ResourceLocation ICON_CROWN = sprite("icon/crown");
    public static final ResourceLocation ICON_BACK = sprite("icon/back");

    public static ResourceLocation sprite(String path) {
        // For example, "widget/panel" becomes coworld:widget/panel.
        return ResourceLocation.fromNamespaceAndPath("coworld", path);
    }

    public static void sprite(GuiGraphics g, ResourceLocation sprite, int x, int y, int w, int h) {
        g.blitSprite(sprite, x, y, w, h);
    }

    /** A 9×9 glyph drawn in the given color. */
    public static void glyph(GuiGraphics g, ResourceLocation glyph, int x, int y, int color) {
        // Unpacks ARGB into 0..1 floats. TEAL 0xFF3FD1C3 gives red 63/255 ≈ 0.25, green 209/255 ≈
        // 0.82, blue 195/255 ≈ 0.76 and alpha 1.
        g.setColor(
                ((color >> 16) & 0xFF) / 255f,
                ((color >> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f,
                ((color >>> 24) & 0xFF) / 255f
        );
        g.blitSprite(glyph, x, y, 9, 9);
        // Resets the tint so later draws are not colored.
        g.setColor(1F, 1F, 1F, 1F);
    }

    public static void text(GuiGraphics g, Font font, Component text, int x, int y, int color) {
        g.drawString(font, text, x, y, color, true);
    }

    public static void text(GuiGraphics g, Font font, FormattedCharSequence text, int x, int y, int color) {
        g.drawString(font, text, x, y, color, true);
    }

    public static void centered(GuiGraphics g, Font font, Component text, int centerX, int y, int color) {
        // Integer halving means an odd-width string starts half a pixel left of true center.
        g.drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    /** Draws {@code text} truncated with an ellipsis when it is wider than {@code maxWidth}. */
    public static boolean ellipsized(GuiGraphics g, Font font, Component text, int x, int y, int maxWidth, int color) {
        // Returns whether the text was cut. Text that fits is drawn unchanged.
        if (font.width(text) <= maxWidth) {
            text(g, font, text, x, y, color);
            return false;
        }
        // The ellipsis width is reserved first, so the cut text plus "…" fits within maxWidth.
        // getVisualOrder turns the result into a drawable sequence in display order.
        FormattedText cut = font.substrByWidth(text, maxWidth - font.width("…"));
        g.drawString(font, Language.getInstance().getVisualOrder(
                FormattedText.composite(cut, FormattedText.of("…"))), x, y, color, true);
        return true;
    }

    public static int wrapped(GuiGraphics g, Font font, Component text, int x, int y, int width, int maxLines, int color) {
        // Draws at most maxLines lines at a 10 px pitch and returns how many it drew. When more
        // lines exist, the last drawn line is followed 1 px later by "…"; for example, 5 lines
        // with maxLines 3 draw 3, and the third ends in "…".
        List<FormattedCharSequence> lines = font.split(text, width);
        int drawn = Math.min(maxLines, lines.size());
        for (int i = 0; i < drawn; i++) {
            FormattedCharSequence line = lines.get(i);
            if (i == maxLines - 1 && lines.size() > maxLines) {
                g.drawString(font, line, x, y + i * 10, color, false);
                g.drawString(font, "…", x + font.width(line) + 1, y + i * 10, color, false);
            } else {
                g.drawString(font, line, x, y + i * 10, color, false);
            }
        }
        return drawn;
    }

    /** A faint divider with a brighter highlight at its start. */
    public static void divider(GuiGraphics g, int x, int y, int w) {
        g.fill(x, y, x + w, y + 1, DIVIDER);
        // A 3 px teal accent overwrites the start of the 1 px line.
        g.fill(x, y, x + 3, y + 1, TEAL);
    }

    /** A badge sprite sized to its label; returns its width. */
    public static int badge(GuiGraphics g, Font font, Component text, int x, int y, ResourceLocation style, int textColor) {
        // 4 px of padding on each side of the label; the badge is always 11 px tall.
        int w = font.width(text) + 8;
        g.blitSprite(style, x, y, w, 11);
        g.drawString(font, text, x + 4, y + 2, textColor, false);
        return w;
    }

    /** Hit-tests a rectangle against the mouse. */
    public static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        // Half-open rectangle: the left and top edges count as inside and the right and bottom do
        // not, so x 10 with w 5 covers 10 ≤ mouseX < 15.
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }
}
