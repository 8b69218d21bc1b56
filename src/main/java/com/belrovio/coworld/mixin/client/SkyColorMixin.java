/*
 * Tints the client sky toward dark red during a blood moon by rewriting the color that
 * ClientLevel.getSkyColor returns.
 */
package com.belrovio.coworld.mixin.client;

import com.belrovio.coworld.client.ClientWorldState;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ClientLevel.class)
public abstract class SkyColorMixin {

    @ModifyReturnValue(method = "getSkyColor", at = @At("RETURN"))
    private Vec3 coworld$bloodSky(Vec3 color, Vec3 pos, float partialTick) {
        float blood = ClientWorldState.bloodMoon(partialTick);
        if (blood <= 0f) return color;
        Vec3 red = new Vec3(0.20, 0.01, 0.02);
        // At full intensity the color moves 80% toward red, so (0.5, 0.7, 1.0) becomes about
        // (0.26, 0.148, 0.216).
        return color.lerp(red, blood * 0.80);
    }
}
