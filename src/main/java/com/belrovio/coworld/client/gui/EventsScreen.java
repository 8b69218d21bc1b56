/*
 * Lists six event actions as clickable cards inside a centred panel. Clicking a card sends that
 * entry's command string as the player, plays a click and shows a green notice for 4.5 seconds.
 * init computes the panel geometry, and renderBackground and mouseClicked both use it, so clicks
 * are hit-tested at the same rows where the cards are drawn. Done and onClose return to the parent
 * screen, and the game is not paused.
 */
package com.belrovio.coworld.client.gui;

import com.belrovio.coworld.client.ClientNet;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Events browser: one click on an entry sends the matching event command as the player.
 */
public class EventsScreen extends Screen {

	/**
	 * key builds the translation keys for the entry's name and description, and the key "stop" is
	 * also what turns its name red. command is sent exactly as written.
	 */
	private record Entry(String key, String command, ItemStack icon) {}

	private static final Entry[] ENTRIES = {
			new Entry("supply", "event supply", new ItemStack(Items.CHEST)),
			new Entry("meteors", "event meteors", new ItemStack(Items.MAGMA_BLOCK)),
			new Entry("hunt", "event hunt", new ItemStack(Items.SPYGLASS)),
			new Entry("double_drops", "event double_drops 30", new ItemStack(Items.DIAMOND_PICKAXE)),
			new Entry("xp_boost", "event xp_boost 30", new ItemStack(Items.EXPERIENCE_BOTTLE)),
			new Entry("stop", "event stop", new ItemStack(Items.BARRIER))
	};
	/**
	 * The vertical pitch of each row. Each card is ROW - 3 = 23 px tall, which leaves a 3 px gap
	 * between cards.
	 */
	private static final int ROW = 26;

	private final Screen parent;

	private int left;
	private int top;
	private int panelW;
	private int panelH;
	private Component notice = Component.empty();
	private long noticeUntil;

	public EventsScreen(Screen parent) {
		super(Component.translatable("coworld.events.screen.title"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		this.panelW = Math.min(this.width - 16, 300);
		// 48 px of header, one row per entry and 30 px of footer. Six entries give 48 + 156 + 30 =
		// 234, capped at the screen height minus 16.
		this.panelH = Math.min(this.height - 16, 48 + ENTRIES.length * ROW + 30);
		this.left = (this.width - this.panelW) / 2;
		this.top = (this.height - this.panelH) / 2;

		// Places the 70 × 18 Done button 10 px in from the panel's right edge, in the footer.
		this.addRenderableWidget(new CwButton(this.left + this.panelW - 10 - 70, this.top + this.panelH - 27, 70, 18,
				Component.translatable("gui.done"), CwButton.Style.NORMAL, this::onClose));
	}

	@Override
	public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		// The panel, cards and notice are drawn here rather than in render, so the Done widget is
		// painted on top of them.
		super.renderBackground(g, mouseX, mouseY, partialTick);
		g.blitSprite(Ui.PANEL, this.left, this.top, this.panelW, this.panelH);
		g.blitSprite(Ui.EMBLEM, this.left + 8, this.top + 5, 24, 24);
		g.pose().pushPose();
		// Moving to the title's position before scaling keeps the 1.25× scale from shifting where
		// the title starts.
		g.pose().translate(this.left + 36, this.top + 8, 0);
		g.pose().scale(1.25f, 1.25f, 1f);
		g.drawString(this.font, this.getTitle(), 0, 0, Ui.TEXT, true);
		g.pose().popPose();
		g.drawString(this.font, Component.translatable("coworld.events.screen.subtitle"), this.left + 36,
				this.top + 21, Ui.MUTED, false);
		Ui.divider(g, this.left + 10, this.top + 33, this.panelW - 20);

		for (int i = 0; i < ENTRIES.length; i++) {
			Entry entry = ENTRIES[i];
			// This row formula must match the one in mouseClicked, or clicks would land on a
			// different card than the one highlighted.
			int y = this.top + 40 + i * ROW;
			boolean hovered = Ui.inside(mouseX, mouseY, this.left + 10, y, this.panelW - 20, ROW - 3);
			g.blitSprite(hovered ? Ui.CARD_HOVER : Ui.CARD, this.left + 10, y, this.panelW - 20, ROW - 3);
			g.renderItem(entry.icon(), this.left + 15, y + 3);
			g.drawString(this.font, Component.translatable("coworld.events.screen." + entry.key()),
					this.left + 38, y + 3, entry.key().equals("stop") ? Ui.RED : Ui.TEXT, false);
			Ui.ellipsized(g, this.font,
					Component.translatable("coworld.events.screen." + entry.key() + ".desc"),
					this.left + 38, y + 13, this.panelW - 58, Ui.MUTED);
		}

		if (System.currentTimeMillis() < this.noticeUntil) {
			// The width panelW - 96 stops the notice short of the Done button at the right of the
			// same footer row.
			Ui.ellipsized(g, this.font, this.notice, this.left + 10, this.top + this.panelH - 22,
					this.panelW - 96, Ui.GREEN);
		}
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Widgets handle the click first, so a click on Done is never also treated as a card
		// click.
		if (super.mouseClicked(mouseX, mouseY, button)) {
			return true;
		}
		for (int i = 0; i < ENTRIES.length; i++) {
			int y = this.top + 40 + i * ROW;
			// If there is no player, the loop falls through and the click is reported as
			// unhandled.
			if (Ui.inside(mouseX, mouseY, this.left + 10, y, this.panelW - 20, ROW - 3)
					&& this.minecraft.player != null) {
				this.minecraft.player.connection.sendCommand(ENTRIES[i].command());
				ClientNet.playClick();
				this.notice = Component.translatable("coworld.events.screen.started",
						Component.translatable("coworld.events.screen." + ENTRIES[i].key()));
				// The notice stays visible for 4500 ms from the moment of the click; a later click
				// replaces both its text and its deadline.
				this.noticeUntil = System.currentTimeMillis() + 4500L;
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClose() {
		// Returns to the screen this one was opened from, rather than closing to the game.
		this.minecraft.setScreen(this.parent);
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps a single-player world running while this screen is open.
		return false;
	}
}
