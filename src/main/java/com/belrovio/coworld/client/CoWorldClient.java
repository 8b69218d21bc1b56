/*
 * Sets up the mod's client side in the constructor. It points ModGate's client check at
 * ClientWorldState and, on the mod bus, registers the two key bindings, the grave renderer, five
 * HUD layers and SeasonClient's colour handlers. On the game bus it adds per-tick key polling,
 * logout cleanup and WorldOverlays' render listeners. The tick drains both bindings and polls
 * double-jump between them. Logout clears the static state kept by ClientWorldState,
 * WorldOverlays, EconomyClient and GameHud so none of it leaks into the next world. The welcome
 * banner is one of the HUD layers, timed by ClientWorldState.bannerStart.
 */
package com.belrovio.coworld.client;

import com.belrovio.coworld.client.gui.Ui;
import com.belrovio.coworld.content.CoWorldContent;
import com.belrovio.coworld.content.ModGate;
import com.belrovio.coworld.net.MenuActionPayload;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

@Mod(value = "coworld", dist = Dist.CLIENT)
public class CoWorldClient {

	/** The default menu binding — registered against the vanilla Controls screen. */
	public static final KeyMapping MENU_KEY = new KeyMapping(
			"key.coworld.menu", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, "key.categories.coworld"
	);

	/** The progress binding. */
	public static final KeyMapping PROGRESS_KEY = new KeyMapping(
			"key.coworld.progress", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, "key.categories.coworld"
	);

	/** Karsilama bandinin screen uzerindeki suresi, ms. */
	private static final long BANNER_MILLIS = 5_000;

	public CoWorldClient(IEventBus modBus) {
		// ModGate receives a method reference, so its client-side activity check answers through
		// ClientWorldState.isActive.
		ModGate.clientActive = ClientWorldState::isActive;
		modBus.addListener((RegisterKeyMappingsEvent e) -> {
			e.register(MENU_KEY);
			e.register(PROGRESS_KEY);
		});
		modBus.addListener((EntityRenderersEvent.RegisterRenderers e) ->
				e.registerBlockEntityRenderer(CoWorldContent.GRAVE_ENTITY.get(), GraveRenderer::new));
		modBus.addListener((RegisterGuiLayersEvent e) -> {
			e.registerAbove(VanillaGuiLayers.TITLE,
					ResourceLocation.fromNamespaceAndPath("coworld", "world_banner"),
					(g, delta) -> renderBanner(g));
			e.registerAbove(VanillaGuiLayers.HOTBAR,
					ResourceLocation.fromNamespaceAndPath("coworld", "thermometer"),
					(g, delta) -> WorldOverlays.renderThermometer(g));
			// The three layers registered below CHAT draw before chat, so chat text stays on top
			// of the season, coin and game HUD.
			e.registerBelow(VanillaGuiLayers.CHAT,
					ResourceLocation.fromNamespaceAndPath("coworld", "season"),
					(g, delta) -> SeasonClient.renderIndicator(g));
			e.registerBelow(VanillaGuiLayers.CHAT,
					ResourceLocation.fromNamespaceAndPath("coworld", "coins"),
					(g, delta) -> EconomyClient.renderCounter(g));
			e.registerBelow(VanillaGuiLayers.CHAT,
					ResourceLocation.fromNamespaceAndPath("coworld", "game"),
					(g, delta) -> GameHud.render(g));
		});
		modBus.addListener(SeasonClient::registerColors);

		NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> {
			Minecraft mc = Minecraft.getInstance();
			// Each consumeClick call takes one queued press, so the loop handles every press since
			// the last tick. Presses made while a screen is open are drained and dropped, not kept
			// for later.
			while (PROGRESS_KEY.consumeClick()) {
				if (mc.player != null && mc.screen == null) {
					ClientNet.send(new MenuActionPayload(MenuActionPayload.Action.PROGRESS, ""));
				}
			}
			// Cift ziplama.
			DoubleJumpClient.tick(mc);
			while (MENU_KEY.consumeClick()) {
				if (mc.player != null && mc.screen == null) {
					ClientNet.send(new MenuActionPayload(MenuActionPayload.Action.LIST, ""));
				}
			}
		});
		// Without these resets, the balance, HUD card and world state from the previous server
		// would show after the next join.
		NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
			ClientWorldState.reset();
			WorldOverlays.reset();
			EconomyClient.reset();
			GameHud.reset();
		});
		NeoForge.EVENT_BUS.addListener(WorldOverlays::renderWaypoints);
		NeoForge.EVENT_BUS.addListener(WorldOverlays::renderLockedSlots);
		ClientRules.register();
	}

	/**
	 * Giris karsilama bandi. BANNER_MILLIS boyunca gosterilir; basta kayarak girer, sonda soner.
	 */
	private static void renderBanner(GuiGraphics g) {
		Minecraft mc = Minecraft.getInstance();

		// Dunya yuklenirken (ReceivingLevelScreen) bant baslamaz.
		boolean worldVisible = mc.level != null
				&& !(mc.screen instanceof ReceivingLevelScreen);
		// A start of 0 means no banner is running, for example while the world is not yet visible.
		long start = ClientWorldState.bannerStart(worldVisible);
		if (start == 0) return;
		long age = System.currentTimeMillis() - start;
		if (age > BANNER_MILLIS) return;
		// Bant HUD'un parcasidir — F1'de gizlenir.
		if (mc.options.hideGui) return;

		// Fades in over the first 400 ms, holds, then fades over the last 1000 ms. At age 200
		// alpha is 0.5, at 2000 it is 1, and at 4500 it is 0.5.
		float alpha = age < 400 ? age / 400f : (age > BANNER_MILLIS - 1000 ? (BANNER_MILLIS - age) / 1000f : 1f);
		alpha = Mth.clamp(alpha, 0.02f, 1f);

		Font font = mc.font;
		Component name = ClientWorldState.worldName();
		Component sub = Component.translatable("coworld.banner.welcome");
		// Dunya adi 1.5 kat buyuk cizilir.
		int nameW = (int) (font.width(name) * 1.5f);
		// The extra 46 px covers the 24 px emblem at x+7, the text start at x+36 and the right
		// margin.
		int w = Math.max(nameW, font.width(sub)) + 46;
		int x = (g.guiWidth() - w) / 2;
		// Slides down into place: at age 0 y is 8, and from 400 ms on it is 18.
		int y = 18 + (int) ((1f - Math.min(1f, age / 400f)) * -10f); // hafif asagi kayma

		// The tint fades the panel and emblem sprites. It is reset to opaque before the text,
		// which carries its own alpha in the colour argument.
		g.setColor(1f, 1f, 1f, alpha);
		RenderSystem.enableBlend();
		g.blitSprite(Ui.PANEL, x, y, w, 34);

		g.blitSprite(Ui.EMBLEM, x + 7, y + 5, 24, 24);
		g.setColor(1f, 1f, 1f, 1f);

		// Alpha goes in the top byte and is kept at 4 or more, because Font draws a colour with
		// alpha below 4 as fully opaque.
		int a = Math.max(4, (int) (alpha * 255)) << 24;
		g.drawString(font, sub, x + 36, y + 6, 0x8A90A8 | a, false);
		// Dunya adi.
		g.pose().pushPose();
		// The pose scale enlarges the name 1.5 times, the same factor used for nameW above.
		g.pose().translate(x + 36, y + 17, 0);
		g.pose().scale(1.5f, 1.5f, 1.0f);
		g.drawString(font, name, 0, 0, 0x3FD1C3 | a, true);
		g.pose().popPose();
		RenderSystem.disableBlend();
	}
}
