package com.belrovio.coworld.mixin;

import com.belrovio.coworld.content.SeasonContext;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.Biome;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * While {@link SeasonContext} reports winter, no biome is warm enough to rain, so precipitation
 * falls as snow.
 */
@Mixin(Biome.class)
public abstract class BiomeWinterMixin {

    @ModifyReturnValue(method = "warmEnoughToRain", at = @At("RETURN"))
    private boolean coworld$winterSnow(boolean warm, BlockPos pos) {
        // This only turns rain into snow. A biome that is already too cold stays cold, and outside
        // winter the vanilla answer stands.
        return warm && !SeasonContext.winter();
    }
}
