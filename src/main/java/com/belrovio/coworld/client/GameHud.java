/*
 * Keeps the last GameHudPayload received and draws it as a card on the right edge, roughly centred
 * vertically. The card holds an optional item icon, a title and accent bar in the payload's
 * colour, and lines clipped to fit. A large centred countdown appears while the payload's timer is
 * 1 to 10. update stamps timerSince only when the timer value changes, so the countdown pulses
 * once per new value. render is the HUD layer and calls renderTimer after the card.
 */
package com.belrovio.coworld.client;

import com.belrovio.coworld.client.gui.Ui;
import com.belrovio.coworld.net.GameHudPayload;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * Oyun HUD'u: ekranin sag kenarina yaslanan kart — ikon, baslik, satirlar — ve son
 * saniyelerde ekran ortasinda buyuyen geri sayim.
 */
public final class GameHud {

	private static GameHudPayload current = GameHudPayload.HIDDEN;
	private static long timerSince;
	/**
	 * Starts at -1 so the first payload with a timer always stamps timerSince.
	 */
	private static int lastTimer = -1;

	private GameHud() {}

	public static void update(GameHudPayload payload) {
		// Repeated payloads with the same timer keep the old timestamp, so the pulse and fade are
		// not restarted.
		if (payload.timer() != lastTimer) {
			timerSince = System.currentTimeMillis();
			lastTimer = payload.timer();
		}
		current = payload;
	}

	public static void reset() {
		current = GameHudPayload.HIDDEN;
		// timerSince is not cleared; with lastTimer at -1 the next update stamps it again anyway.
		lastTimer = -1;
	}

	/** Ekran katmani — kart gizliyse, F1'de veya debug ekrani acikken cizilmez. */
	public static void render(GuiGraphics g) {
		if (current.hidden() || Minecraft.getInstance().options.hideGui) return;
		Minecraft mc = Minecraft.getInstance();
		if (mc.getDebugOverlay().showDebugScreen() || mc.player == null) return;
		Font font = mc.font;
		var lines = current.lines();
		// The 24 px leaves room for the icon and accent bar beside the title.
		int width = font.width(current.title()) + 24;
		for (Component line : lines) width = Math.max(width, font.width(line));
		// The width gets 16 px padding and is capped at 42% of the screen: on a 400 px wide GUI,
		// at most 168.
		width = Math.min(width + 16, (int) (g.guiWidth() * 0.42f));
		// A 26 px header, 10 px per line and 4 px bottom padding: two lines give 50.
		int height = 26 + lines.size() * 10 + 4;
		int x = g.guiWidth() - width - 4;
		// Centred, then raised 10 px, but never above y 4.
		int y = Math.max(4, (g.guiHeight() - height) / 2 - 10);

		// Hafif saydam zemin.
		RenderSystem.enableBlend();
		g.setColor(1f, 1f, 1f, 0.92f);
		g.blitSprite(Ui.PANEL, x, y, width, height);
		g.setColor(1f, 1f, 1f, 1f);
		// current.color() is RGB only, so an opaque alpha byte is added here and for the title.
		g.fill(x + 3, y + 3, x + 5, y + 19, 0xFF000000 | current.color());

		ResourceLocation iconId = ResourceLocation.tryParse(current.icon());
		if (iconId != null) {
			g.pose().pushPose();
			g.pose().translate(x + 8, y + 5, 0);
			g.pose().scale(0.75f, 0.75f, 1);
			// The 16 px item icon is drawn at 0.75 scale, about 12 px, to fit the 20 px header.
			g.renderItem(new ItemStack(BuiltInRegistries.ITEM.get(iconId)), 0, 0);
			g.pose().popPose();
		}
		g.drawString(font, current.title().copy().withStyle(s -> s.withBold(true)),
				x + 22, y + 7, 0xFF000000 | current.color(), true);
		g.fill(x + 6, y + 20, x + width - 6, y + 21, 0xFF2A2F44);
		int ly = y + 25;
		for (Component line : lines) {
			// Tasan satirlar kirpilir.
			Ui.ellipsized(g, font, line, x + 8, ly, width - 14, 0xFFEEF2FF);
			ly += 10;
		}
		RenderSystem.disableBlend();
		renderTimer(g, font);
	}

	/**
	 * Geri sayim: yalnizca 1–10 saniye kala, ekran ortasinda buyuk; deger her degistiginde
	 * kisa bir nabizla buyuyup kuculur.
	 */
	private static void renderTimer(GuiGraphics g, Font font) {
		if (current.timer() <= 0 || current.timer() > 10) return;
		float age = (System.currentTimeMillis() - timerSince) / 1000f;
		// The pulse starts at 1.6 on each new value and decays 1.6 per second back to 1 after
		// about 0.375 s, so the scale goes from 4.8 to 3.
		float pulse = 1.0f + Math.max(0f, 0.6f - age * 1.6f); // deger degisince kisa nabiz
		String text = String.valueOf(current.timer());
		int color = current.timer() <= 3 ? 0xFFFF5A4E : 0xFFF2C94C; // son saniyelerde kirmizi
		float scale = 3.0f * pulse;
		g.pose().pushPose();
		g.pose().translate(g.guiWidth() / 2f, g.guiHeight() / 2f - 48, 0); // ekran ortasinin biraz ustu
		g.pose().scale(scale, scale, 1);
		// Fully opaque for 0.4 s after a change, then fades to 0.25 by about 1.15 s and holds
		// there until the next value.
		int alpha = (int) (Mth.clamp(1.4f - age, 0.25f, 1f) * 255) << 24;
		// The colour's own alpha byte is stripped before the computed alpha is applied.
		g.drawString(font, text, -font.width(text) / 2, -4, (color & 0x00FFFFFF) | alpha, true);
		g.pose().popPose();
	}
}
