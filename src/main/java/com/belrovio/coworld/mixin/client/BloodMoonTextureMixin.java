/*
 * Swaps the moon texture for a blood-moon texture during sky rendering. Every
 * RenderSystem.setShaderTexture call inside LevelRenderer.renderSky passes through
 * coworld$redMoon. Only a call that binds the vanilla moon sheet is redirected to the coworld
 * sheet, and only while ClientWorldState reports a blood moon above 0.5.
 */
package com.belrovio.coworld.mixin.client;

import com.belrovio.coworld.client.ClientWorldState;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(LevelRenderer.class)
public abstract class BloodMoonTextureMixin {

    private static final ResourceLocation COWORLD$MOON =
            ResourceLocation.withDefaultNamespace("textures/environment/moon_phases.png");
    private static final ResourceLocation COWORLD$BLOOD_MOON =
            ResourceLocation.fromNamespaceAndPath("coworld", "textures/environment/blood_moon_phases.png");

    @WrapOperation(method = "renderSky", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/systems/RenderSystem;setShaderTexture(ILnet/minecraft/resources/ResourceLocation;)V"))
    private void coworld$redMoon(int unit, ResourceLocation texture, Operation<Void> original) {
        // The intensity is sampled at partial tick 0, and the swap is all-or-nothing. Any texture
        // that fails the equals check reaches the original call unchanged.
        if (COWORLD$MOON.equals(texture) && ClientWorldState.bloodMoon(0f) > 0.5f) {
            original.call(unit, COWORLD$BLOOD_MOON);
        } else {
            original.call(unit, texture);
        }
    }
}
