package com.belrovio.coworld.mixin.compat;

import com.belrovio.coworld.client.ClientModGate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides JEI's screen overlays while {@link ClientModGate#jeiLocked()} is true,
 * by hooking its update/render methods on GuiEventHandler
 * ("mezz.jei.gui.events.GuiEventHandler").
 *
 * Every injector here is require = 0: if a target method is missing, the
 * injector simply isn't applied instead of failing the mixin.
 */
@Pseudo
@Mixin(targets = "mezz.jei.gui.events.GuiEventHandler", remap = false)
public abstract class JeiOverlayMixin {

    /**
     * The update and draw passes (updateForScreenRender / drawForScreenBackground /
     * drawForScreenForeground), all cancelled together.
     */
    @Inject(
        method = {"updateForScreenRender", "drawForScreenBackground", "drawForScreenForeground"},
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private void coworld$hide(CallbackInfo ci) {
        // Cancelling at HEAD skips the whole method body, so JEI updates and draws nothing for
        // that frame while locked.
        if (ClientModGate.jeiLocked()) ci.cancel();
    }

    /**
     * Reports that JEI draws no compact potion indicators while locked.
     */
    @Inject(method = "renderCompactPotionIndicators", at = @At("HEAD"),
            cancellable = true, require = 0)
    private void coworld$vanillaEffects(CallbackInfoReturnable<Boolean> cir) {
        // Method names are unmapped strings. If JEI renames a method, this injector stops applying
        // without any crash or error.
        if (ClientModGate.jeiLocked()) cir.setReturnValue(false);
    }
}
