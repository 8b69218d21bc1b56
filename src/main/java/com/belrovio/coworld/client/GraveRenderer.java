/*
 * Draws a two-line label above each grave block entity, turned toward the camera. The first line
 * is the owner's name in gold. The second is either the sealed time left, rounded up to whole
 * minutes, or an unsealed note. The label is skipped when there is no local player or level, when
 * the owner name is empty, or when the player is more than 16 blocks from the block centre. Text
 * uses the font from the renderer context and the block's light level.
 */
package com.belrovio.coworld.client;

import com.belrovio.coworld.content.GraveBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Overhead label above graves: "✝ <player>" plus "Sealed (N min)" / "Unsealed" status. Only
 * renders within 16 blocks.
 */
public class GraveRenderer implements BlockEntityRenderer<GraveBlockEntity> {
	/**
	 * Squared so it can be compared with distanceToSqr without a square root.
	 */
	private static final double VISIBLE_DISTANCE_SQR = 16 * 16;

	private final Font font;

	public GraveRenderer(BlockEntityRendererProvider.Context context) {
		this.font = context.getFont();
	}

	@Override
	public void render(GraveBlockEntity grave, float partialTick, PoseStack pose, MultiBufferSource buffers,
					   int light, int overlay) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || grave.ownerName().isEmpty() || grave.getLevel() == null) return;

		Vec3 center = Vec3.atCenterOf(grave.getBlockPos());
		if (mc.player.distanceToSqr(center) > VISIBLE_DISTANCE_SQR) return;

		// The value is treated as game ticks. The status divides by 1200 (one minute at 20 ticks
		// per second), rounding up: 1 to 1200 ticks show 1 minute, and 1201 shows 2.
		long remaining = grave.sealedFor(grave.getLevel().getGameTime());
		Component name = Component.literal("✝ " + grave.ownerName())
				.withStyle(ChatFormatting.GOLD);
		Component status = remaining > 0
				? Component.translatable("coworld.grave.sealed_short", (remaining + 1199) / 1200)
				.withStyle(ChatFormatting.GRAY)
				: Component.translatable("coworld.grave.unsealed").withStyle(ChatFormatting.DARK_GREEN);

		pose.pushPose();
		// Block-local coordinates: centred over the block, 1.35 blocks above its base.
		pose.translate(0.5, 1.35, 0.5);
		pose.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
		// The negative y scale flips text upright, since font coordinates grow downward. 0.025
		// turns font pixels into small world units.
		pose.scale(0.025f, -0.025f, 0.025f);

		Matrix4f matrix = pose.last().pose();
		// Uses the player's text background opacity setting, 0.25 by default, packed into the
		// alpha byte of the background colour.
		float backgroundOpacity = mc.options.getBackgroundOpacity(0.25f);
		int backgroundColor = (int) (backgroundOpacity * 255) << 24;
		font.drawInBatch(name, -font.width(name) / 2f, 0, 0xFFFFFFFF, false, matrix, buffers,
				Font.DisplayMode.NORMAL, backgroundColor, light);

		// The status line is drawn at 0.75 size. Its y of 15 in the scaled space sits about 11
		// name-pixels below the name.
		pose.scale(0.75f, 0.75f, 0.75f);
		matrix = pose.last().pose();
		font.drawInBatch(status, -font.width(status) / 2f, 15, 0xFFFFFFFF, false, matrix, buffers,
				Font.DisplayMode.NORMAL, backgroundColor, light);
		pose.popPose();
	}
}
