/*
 * Makes BaseFireBlock.inPortalDimension answer true for a CoWorldLevel whose role isn't END, and
 * leaves the vanilla check in place for every other level.
 */
package com.belrovio.coworld.mixin;

import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.WorldRole;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Fire lights a nether portal in a world's own Overworld and Nether, as in vanilla's. */
@Mixin(BaseFireBlock.class)
public abstract class PortalDimensionMixin {

    @Inject(method = "inPortalDimension", at = @At("HEAD"), cancellable = true)
    private static void coworld$worldPortals(Level level, CallbackInfoReturnable<Boolean> cir) {
        // An END-role world and all non-CoWorld levels fall through to the vanilla check
        // unchanged.
        if (level instanceof CoWorldLevel coLevel && coLevel.role() != WorldRole.END) cir.setReturnValue(true);
    }
}
