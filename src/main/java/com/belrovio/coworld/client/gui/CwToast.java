/*
 * Shows a fixed 180-wide notification whose title is teal on success and red on failure. Its
 * height grows by 10 px for each wrapped message line, up to two lines. render draws the panel, a
 * small emblem, the title and the wrapped message, then reports HIDE once the display time has
 * passed. show() builds one and queues it with the game's toast manager.
 */
package com.belrovio.coworld.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.network.chat.Component;

/**
 * Themed toast with a title colored by success or failure and a message wrapped to at most
 * two lines.
 */
public class CwToast implements Toast {

	private static final long DURATION = 4000L;

	private final Component title;
	private final Component message;
	private final boolean success;

	public CwToast(Component title, Component message, boolean success) {
		this.title = title;
		this.message = message;
		this.success = success;
	}

	public static void show(Component title, Component message, boolean success) {
		Minecraft.getInstance().getToasts().addToast(new CwToast(title, message, success));
	}

	@Override
	public int width() {
		return 180;
	}

	@Override
	public int height() {
		Font font = Minecraft.getInstance().font;
		// Wraps the message to width 144 (30 px left margin plus 6 px right) and caps it at two
		// lines, so the height is 28 for one line and 38 for two or more.
		int lines = Math.min(2, font.split(this.message, width() - 36).size());
		return 18 + lines * 10;
	}

	@Override
	public Visibility render(GuiGraphics g, ToastComponent component, long timeSinceLastVisible) {
		Font font = component.getMinecraft().font;
		g.blitSprite(Ui.PANEL, 0, 0, width(), height());
		// Vertically centres the 16-px emblem, which works for either height.
		g.blitSprite(Ui.EMBLEM_SMALL, 8, (height() - 16) / 2, 16, 16);
		g.drawString(font, this.title, 30, 6, this.success ? Ui.TEAL : Ui.RED, false);
		Ui.wrapped(g, font, this.message, 30, 17, width() - 36, 2, Ui.TEXT);
		// The 4000 ms duration is scaled by the toast manager's display-time multiplier. With a
		// multiplier of 1 the toast hides once it has been visible for 4000 ms.
		return timeSinceLastVisible >= DURATION * component.getNotificationDisplayTimeMultiplier()
				? Visibility.HIDE : Visibility.SHOW;
	}
}
