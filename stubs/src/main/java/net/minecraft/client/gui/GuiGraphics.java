// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.GuiGraphics): records the text, boxes, sprites and items drawn, at screen positions.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * Nothing reaches the screen: each call records a Drawn entry with its corners mapped through the
 * pose, unlike the game's vertex output. For the same reason flush does nothing here.
 */
public class GuiGraphics {
    // One drawn element: kind is text, fill, outline, sprite, item or tooltip.
    public record Drawn(String kind, int x, int y, int width, int height, String text, int color) {}

    public final List<Drawn> drawn = new ArrayList<>();
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public int guiWidth() {
        return minecraft.guiWidth;
    }

    public int guiHeight() {
        return minecraft.guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    public void flush() {
    }

    public void setColor(float r, float g, float b, float a) {
        RenderSystem.setShaderColor(r, g, b, a);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        // Unlike the game, a new box is not intersected with the enclosing one. An element is
        // dropped only when it lies wholly outside the top box; one that crosses it is never
        // clipped.
        scissors.push(new int[] {x1, y1, x2, y2});
    }

    public void disableScissor() {
        // Popping an empty stack is silently ignored here, whereas the game throws a scissor stack
        // underflow error.
        scissors.poll();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", x1, y1, x2, y2, "", color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        record("outline", x, y, x + width, y + height, "", color);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        record("sprite", x, y, x + width, y + height, sprite.toString(), -1);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        record("text", x, y, x + font.width(text), y + font.lineHeight, text, color);
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, Font.plain(text), x, y, color, shadow);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) record("item", x, y, x + 16, y + 16, stack.getHoverName().getString(), -1);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            // Only the count is recorded; the game also draws the durability bar and the cooldown
            // overlay.
            record("text", x + 17 - font.width(count), y + 9, x + 17, y + 18, count, 0xFFFFFFFF);
        }
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        List<String> lines = new ArrayList<>();
        for (Component line : net.minecraft.client.gui.screens.Screen.getTooltipFromItem(minecraft, stack)) lines.add(line.getString());
        tooltip(font, lines, x, y);
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        List<String> texts = new ArrayList<>();
        for (FormattedCharSequence line : lines) texts.add(Font.plain(line));
        tooltip(font, texts, x, y);
    }

    private void tooltip(Font font, List<String> lines, int x, int y) {
        int width = 0;
        for (String line : lines) width = Math.max(width, font.width(line));
        // The box sits 12 px right of and above the cursor, without the game's shift to keep it on
        // screen.
        record("tooltip", x + 12, y - 12, x + 12 + width, y - 12 + lines.size() * 10, String.join(" | ", lines), -1);
    }

    // Maps the corners through the pose, drops what lies wholly outside the scissor box, then records.
    private void record(String kind, int x1, int y1, int x2, int y2, String text, int color) {
        Vector3f a = pose.last().pose().transformPosition(x1, y1, 0, new Vector3f());
        Vector3f b = pose.last().pose().transformPosition(x2, y2, 0, new Vector3f());
        int left = Math.round(Math.min(a.x, b.x));
        int top = Math.round(Math.min(a.y, b.y));
        int right = Math.round(Math.max(a.x, b.x));
        int bottom = Math.round(Math.max(a.y, b.y));
        int[] clip = scissors.peek();
        if (clip != null && (right <= clip[0] || left >= clip[2] || bottom <= clip[1] || top >= clip[3])) return;
        drawn.add(new Drawn(kind, left, top, right - left, bottom - top, text, color));
    }
}
