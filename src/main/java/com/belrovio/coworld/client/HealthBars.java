package com.belrovio.coworld.client;

import com.belrovio.coworld.param.Parameters;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.joml.Matrix4f;

/**
 * Mob basina can cubugu: her canli render edildikten sonra ustunde kameraya donuk bir cubuk
 * ve sayisal can cizilir.
 *
 * <ul>
 *   <li>Yalnizca 24 blok icindeki canlilar icin.</li>
 *   <li>Can doluyken yalnizca bakilan canli icin.</li>
 *   <li>Oyuncunun kendisi, zirh askilari, olu ve gorunmez canlilar atlanir; F1'de gizlenir.</li>
 * </ul>
 */
final class HealthBars {

	/**
	 * Squared, to compare with distanceToSqr: 24 blocks.
	 */
	private static final double RANGE_SQR = 24.0 * 24.0;
	/** Cubugun yari genisligi. */
	private static final float HALF_WIDTH = 20.0f;

	private HealthBars() {}

	static void render(RenderLivingEvent.Post<?, ?> event) {
		LivingEntity entity = event.getEntity();
		Minecraft mc = Minecraft.getInstance();
		if (!ClientWorldState.isActive(Parameters.MOB_HEALTH_BARS)) return;
		if (mc.player == null || entity == mc.player) return;
		if (entity instanceof ArmorStand) return; // zirh askilari atlanir
		if (!entity.isAlive() || entity.isInvisible()) return;
		if (mc.options.hideGui) return;
		if (entity.distanceToSqr(mc.player) > RANGE_SQR) return;

		boolean lookedAt = mc.crosshairPickEntity == entity;
		float health = entity.getHealth();
		float max = entity.getMaxHealth();
		// Can doluyken yalnizca bakilan canlida gosterilir.
		if (!lookedAt && health >= max) return;

		// The clamp keeps the fill inside the track when health exceeds max.
		float ratio = Mth.clamp(health / max, 0.0f, 1.0f);
		PoseStack pose = event.getPoseStack();
		MultiBufferSource buffers = event.getMultiBufferSource();
		// Ad gorunuyorsa cubuk adin uzerine oturur.
		boolean nameShown = entity.shouldShowName() || entity instanceof Player;
		pose.pushPose();
		// Raised 0.75 blocks instead of 0.5 to clear a visible name tag.
		pose.translate(0.0, entity.getBbHeight() + (nameShown ? 0.75 : 0.5), 0.0);
		pose.mulPose(mc.getEntityRenderDispatcher().cameraOrientation()); // kameraya donuk
		pose.scale(0.025f, -0.025f, 0.025f);

		Matrix4f matrix = pose.last().pose();
		int light = LightTexture.FULL_BRIGHT; // tam parlaklik — karanlikta da okunur
		// Zemin ve bos iz.
		var quads = buffers.getBuffer(RenderType.textBackground());
		// Each layer gets its own depth, in order: background 0.03, track 0.02, fill 0.01,
		// highlight 0.005.
		rect(quads, matrix, -(HALF_WIDTH + 1), -1, HALF_WIDTH + 1, 5, 0xE0101018, light, 0.03f);
		rect(quads, matrix, -HALF_WIDTH, 0, HALF_WIDTH, 4, 0xFF3A1F24, light, 0.02f);

		// Dolu kisim.
		float fillEnd = -HALF_WIDTH + (HALF_WIDTH * 2) * ratio;
		// fillEnd example: a ratio of 0.25 gives -20 + 40 × 0.25 = -10.
		int color = barColor(ratio);
		rect(quads, matrix, -HALF_WIDTH, 0, fillEnd, 4, color, light, 0.01f);
		// Ust kenarda acik serit.
		rect(quads, matrix, -HALF_WIDTH, 0, fillEnd, 1, lighten(color), light, 0.005f);

		// Sayisal can.
		Font font = mc.font;
		Component text = Component.literal("❤ ").withStyle(s -> s.withColor(0xFF5A5A))
				.append(Component.literal(format(health) + " / " + format(max))
						.withStyle(s -> s.withColor(0xFFFFFF)));
		// Text is drawn at 0.6 scale, so -11 places it just above the bar.
		pose.scale(0.6f, 0.6f, 0.6f);
		Matrix4f textMatrix = pose.last().pose();
		font.drawInBatch(text, -font.width(text) / 2f, -11, 0xFFFFFFFF, true, textMatrix, buffers,
				Font.DisplayMode.NORMAL, 0, light);
		pose.popPose();
	}

	/** Tam sayilarda ondalik gosterilmez, digerlerinde tek basamak. */
	private static String format(float value) {
		// Whole values print without decimals: 20.0 gives "20", and 7.5 gives "7.5".
		return value == Math.floor(value) ? Integer.toString((int) value)
				: String.format("%.1f", value);
	}

	/** Orana gore yesilden sariya, sonra kirmiziya gecis. */
	private static int barColor(float ratio) {
		int r;
		int g;
		// Ratio 1 gives r 90, g 216; ratio 0.5 gives r 242, g 201; ratio 0 gives r 229, g 59. Blue
		// is always 0x40.
		if (ratio > 0.5f) {
			float t = (1.0f - ratio) * 2.0f; // 0 (dolu) .. 1 (yari)
			r = (int) (90 + t * 152);
			g = (int) (216 + t * -15);
		} else {
			float t = 1.0f - ratio * 2.0f; // 0 (yari) .. 1 (bos)
			r = (int) (242 + t * -13);
			g = (int) (201 + t * -142);
		}
		return 0xFF << 24 | r << 16 | g << 8 | 0x40;
	}

	private static int lighten(int color) {
		// Each channel gets +50, capped at 255. For example, 0x5AD840 becomes 0x8CFF72.
		int r = Math.min(255, (color >> 16 & 0xFF) + 50);
		int g = Math.min(255, (color >> 8 & 0xFF) + 50);
		int b = Math.min(255, (color & 0xFF) + 50);
		return 0xFF << 24 | r << 16 | g << 8 | b;
	}

	private static void rect(VertexConsumer consumer, Matrix4f matrix,
							 float x1, float y1, float x2, float y2, int color, int light,
							 float depth) {
		float z = -depth; // katmanlar arasinda z-catismasini onler
		// Four corners of one axis-aligned quad, all with the same colour and light.
		consumer.addVertex(matrix, x1, y1, z).setColor(color).setLight(light);
		consumer.addVertex(matrix, x1, y2, z).setColor(color).setLight(light);
		consumer.addVertex(matrix, x2, y2, z).setColor(color).setLight(light);
		consumer.addVertex(matrix, x2, y1, z).setColor(color).setLight(light);
	}
}
