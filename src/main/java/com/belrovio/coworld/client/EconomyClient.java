/*
 * Keeps the client copy of the player's coin balance, fed by update from EconomyPayload, and draws
 * it as a top-right counter. A nonzero change records its amount and time, so the counter shows a
 * floating signed delta that fades over 1.5 s. A balance of -1 means unknown: the counter stays
 * hidden until the first payload and again after reset. toast turns a ToastPayload into an
 * AchievementToast on the game's toast stack.
 */
package com.belrovio.coworld.client;

import com.belrovio.coworld.client.gui.Ui;
import com.belrovio.coworld.net.EconomyPayload;
import com.belrovio.coworld.net.ToastPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Ekonomi istemci yuzu: bakiye sayaci HUD'u (degisimde ±miktar kisa sure yukselip soner)
 * ve basari bildirimleri.
 */
public final class EconomyClient {

	/**
	 * -1 hides the counter in renderCounter; any received balance replaces it.
	 */
	private static long balance = -1;
	private static long lastChange;
	private static long changeAt;

	private EconomyClient() {}

	public static long balance() { return balance; }

	static void update(EconomyPayload payload) {
		balance = payload.balance();
		// A payload with change 0 only syncs the balance and does not restart or replace the delta
		// animation.
		if (payload.change() != 0) {
			lastChange = payload.change();
			changeAt = System.currentTimeMillis();
		}
	}

	static void reset() {
		balance = -1;
		// Clearing changeAt stops any delta in progress. lastChange is left as is and is ignored
		// until the next change sets changeAt again.
		changeAt = 0;
	}

	/** Sag ust bakiye sayaci. */
	static void renderCounter(GuiGraphics g) {
		Minecraft mc = Minecraft.getInstance();
		if (balance < 0 || mc.options.hideGui || mc.getDebugOverlay().showDebugScreen()) return;

		// Grouping commas become narrow no-break spaces: 1234567 becomes "1 234 567".
		String text = String.format(java.util.Locale.ROOT, "%,d", balance).replace(',', '\u202f');
		// The extra 22 px covers the 10 px coin at x+4, the text start at x+17 and padding.
		int width = mc.font.width(text) + 22;
		int x = g.guiWidth() - width - 4;
		g.fill(x, 4, x + width, 20, 0x90101018);
		g.fill(x + width - 2, 4, x + width, 20, 0xFFF2C94C);
		g.blitSprite(Ui.sprite("hud/coin"), x + 4, 7, 10, 10);
		g.drawString(mc.font, text, x + 17, 8, 0xFFFFE066, true);

		long age = System.currentTimeMillis() - changeAt;
		// The changeAt check keeps the delta hidden before any change.
		if (changeAt > 0 && age < 1500) {
			// Negative amounts already carry their minus sign, so only positive ones get a "+".
			String delta = (lastChange > 0 ? "+" : "") + lastChange;
			// Fades linearly: at age 750 alpha is 127. The text drifts down 1 px per 100 ms, from
			// y 22 to about 36.
			int alpha = (int) (255 * (1 - age / 1500.0));
			int color = (lastChange > 0 ? 0x6FE0A8 : 0xFF7A72) | (Math.max(8, alpha) << 24);
			g.drawString(mc.font, delta, x + width - mc.font.width(delta) - 4, 22 + (int) (age / 100), color,
					true);
		}
	}

	static void toast(ToastPayload payload) {
		// An icon string that does not parse gives null, and the toast shows an empty item stack.
		ResourceLocation id = ResourceLocation.tryParse(payload.icon());
		ItemStack icon = id == null ? ItemStack.EMPTY
				: new ItemStack(BuiltInRegistries.ITEM.get(id));
		Minecraft.getInstance().getToasts().addToast(new AchievementToast(
				Component.translatable(payload.titleKey()),
				Component.translatable(payload.messageKey()),
				icon, payload.special()));
	}

	/** Mod basari bildirimi. */
	private record AchievementToast(Component title, Component message, ItemStack icon, boolean special)
			implements Toast {

		@Override
		public Toast.Visibility render(GuiGraphics g, ToastComponent component, long time) {
			g.blitSprite(Ui.PANEL, 0, 0, width(), height());
			g.renderItem(icon, 8, 8);
			Font font = component.getMinecraft().font;
			g.drawString(font, title, 30, 7, special ? 0xFFB4A0FF : 0xFFF2C94C, false);
			g.drawString(font, message, 30, 18, 0xFFEEF2FF, false);
			// Stays up for 5000 ms, scaled by the player's notification display time setting.
			return time >= 5000 * component.getNotificationDisplayTimeMultiplier()
					? Toast.Visibility.HIDE : Toast.Visibility.SHOW;
		}
	}
}
