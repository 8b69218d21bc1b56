/*
 * Draws a themed button and runs the supplied action when it is pressed. The background sprite
 * depends on state and style: disabled, then hovered-or-focused, then normal. The optional glyph
 * and the label are centred together as one block. glyph() returns the button so it can be chained
 * onto the constructor, and setStyle changes the sprite pair and text colour used from the next
 * frame.
 */
package com.belrovio.coworld.client.gui;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A themed button: normal, primary or danger sprite style, a disabled sprite, and an optional
 * leading glyph drawn before the label.
 */
public class CwButton extends AbstractButton {

	/**
	 * Each constant pairs an idle sprite with the sprite shown while hovered or focused.
	 */
	public enum Style {
		NORMAL(Ui.sprite("widget/button"), Ui.sprite("widget/button_hover")),
		PRIMARY(Ui.sprite("widget/button_primary"), Ui.sprite("widget/button_primary_hover")),
		DANGER(Ui.sprite("widget/button_danger"), Ui.sprite("widget/button_danger_hover"));

		final ResourceLocation normal;
		final ResourceLocation hover;

		Style(ResourceLocation normal, ResourceLocation hover) {
			this.normal = normal;
			this.hover = hover;
		}
	}

	private static final ResourceLocation DISABLED = Ui.sprite("widget/button_disabled");

	private final Runnable action;
	private Style style;
	@Nullable
	private ResourceLocation glyph;

	public CwButton(int x, int y, int width, int height, Component message, Style style, Runnable action) {
		super(x, y, width, height, message);
		this.style = style;
		this.action = action;
	}

	public CwButton glyph(ResourceLocation glyph) {
		this.glyph = glyph;
		return this;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	@Override
	public void onPress() {
		this.action.run();
	}

	@Override
	protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		// The inactive check comes first, so a disabled button never shows a hover sprite even
		// when the mouse is over it.
		ResourceLocation sprite = !this.active ? DISABLED
				: this.isHoveredOrFocused() ? this.style.hover : this.style.normal;
		g.blitSprite(sprite, this.getX(), this.getY(), this.width, this.height);

		Font font = Minecraft.getInstance().font;
		// Only NORMAL uses the theme text colour; PRIMARY and DANGER draw opaque white on their
		// coloured sprites.
		int textColor = !this.active ? Ui.DIM
				: this.style == Style.NORMAL ? Ui.TEXT : 0xFFFFFFFF;
		Component label = this.getMessage();
		int labelWidth = font.width(label);
		// A glyph takes 9 px on its own, or 13 px when a label follows, which leaves a gap. For
		// example, on a 100-wide button with a 40-px label and a glyph, contentX = x + (100 - 40 -
		// 13) / 2 = x + 23.
		int glyphWidth = this.glyph != null ? (labelWidth > 0 ? 13 : 9) : 0;
		int contentX = this.getX() + (this.width - labelWidth - glyphWidth) / 2;
		// pressed-in look while hovered
		int offset = this.active && this.isHovered() ? 1 : 0;
		// Centres an 8-px text row, so on an 18-tall button the text sits at y + 5, or y + 6 while
		// pressed in.
		int textY = this.getY() + (this.height - 8) / 2 + offset;

		if (this.glyph != null) {
			Ui.glyph(g, this.glyph, contentX, this.getY() + (this.height - 9) / 2 + offset, textColor);
		}
		if (labelWidth > 0) {
			// The drop shadow is drawn only for active NORMAL buttons, not on coloured or disabled
			// sprites.
			g.drawString(font, label, contentX + glyphWidth, textY, textColor,
					this.style == Style.NORMAL && this.active);
		}
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		this.defaultButtonNarrationText(output);
	}
}
