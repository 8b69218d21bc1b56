/*
 * Answers false from canSpreadTo before vanilla's own checks run when the flow would cross a claim
 * border. Any other case returns without setting a value, so vanilla decides.
 */
package com.belrovio.coworld.mixin;

import com.belrovio.coworld.content.players.Claims;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Water and lava don't spread across a claim border. Claims are only checked when the flow
 * crosses into another chunk.
 */
@Mixin(FlowingFluid.class)
public abstract class ClaimFluidMixin {

    @Inject(method = "canSpreadTo", at = @At("HEAD"), cancellable = true)
    private void coworld$stopAtClaims(BlockGetter level, BlockPos fromPos, BlockState fromBlockState,
                                      Direction direction, BlockPos toPos, BlockState toBlockState,
                                      FluidState toFluidState, Fluid fluid,
                                      CallbackInfoReturnable<Boolean> cir) {
        // Getters that aren't a Level, and client-side levels, keep vanilla's spreading untouched.
        if (!(level instanceof Level real) || real.isClientSide()) return;
        // XOR of the coordinates shifted right by 4 is zero only when both lie in the same
        // 16-block chunk column. For example, x 17 and 30 give 17^30 = 15 and 15>>4 = 0, so the
        // flow stays in one chunk. X 15 and 16 give 31>>4 = 1, so it is a different chunk.
        // Negative coordinates work too: -1^0 = -1, which stays -1 after the shift.
        if ((fromPos.getX() ^ toPos.getX()) >> 4 == 0 && (fromPos.getZ() ^ toPos.getZ()) >> 4 == 0) return;
        if (Claims.crossesBorder(real, fromPos, toPos)) cir.setReturnValue(false);
    }
}
