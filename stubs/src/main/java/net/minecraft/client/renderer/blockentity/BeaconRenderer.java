// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.blockentity.BeaconRenderer): the beam texture; beams are not drawn.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

public class BeaconRenderer {
    public static final ResourceLocation BEAM_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/beacon_beam.png");

    /**
     * Draws nothing in this stub, unlike Minecraft, which renders the beam and its outer glow.
     */
    public static void renderBeaconBeam(PoseStack poseStack, MultiBufferSource bufferSource, ResourceLocation beamLocation,
            float partialTick, float textureScale, long gameTime, int yOffset, int height, int color,
            float beamRadius, float glowRadius) {
    }
}
