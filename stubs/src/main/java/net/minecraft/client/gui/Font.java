// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.Font): fixed 6 px glyphs, word wrapping; records text drawn in the world.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Widths here are a fixed 6 px per code point, unlike the game, which sums each glyph's own
 * advance, so split and substrByWidth wrap and cut by that count too.
 */
public class Font {
    // Every glyph is 5 px wide plus 1 px spacing.
    private static final int GLYPH_WIDTH = 6;

    public final int lineHeight = 9;
    // Text drawn in the world (name tags, labels), for the host to print.
    public final List<GuiGraphics.Drawn> drawn = new ArrayList<>();

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * GLYPH_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) lines.add(FormattedCharSequence.forward(line, Style.EMPTY));
        return lines;
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        String s = text.getString();
        int chars = Math.max(0, maxWidth / GLYPH_WIDTH);
        return s.length() <= chars ? text : FormattedText.of(s.substring(0, chars));
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int light) {
        // Unlike the game, no vertices go to the buffers, and mode, background colour and light
        // are ignored; the string is only recorded in drawn at the position the pose gives.
        Vector3f at = pose.transformPosition(x, y, 0, new Vector3f());
        String s = text.getString();
        drawn.add(new GuiGraphics.Drawn("text", Math.round(at.x), Math.round(at.y), width(s), lineHeight, s, color));
        return (int) x + width(s) + (shadow ? 1 : 0);
    }

    static String plain(FormattedCharSequence text) {
        StringBuilder sb = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }

    // Greedy word wrap; a word longer than a line is cut.
    static List<String> wrap(String text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / GLYPH_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                while (word.length() > perLine) {
                    if (line.length() > 0) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    lines.add(word.substring(0, perLine));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(line.toString());
                    line.setLength(0);
                } else if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
