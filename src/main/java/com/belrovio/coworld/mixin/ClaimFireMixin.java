package com.belrovio.coworld.mixin;

import com.belrovio.coworld.content.players.Claims;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fire doesn't spread or burn across a claim border. */
@Mixin(FireBlock.class)
public abstract class ClaimFireMixin {

    /** The fire block currently ticking, so the edits and burn-outs inside its tick know their source. */
    @Unique
    private static BlockPos coworld$burning;

    /**
     * This static field is shared by every fire block. It is set at HEAD so that the wrapped calls
     * below can see which position is ticking.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void coworld$remember(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo ci) {
        coworld$burning = pos;
    }

    /**
     * The field is cleared at RETURN so that setBlock and checkBurnOut calls made outside a fire
     * tick skip the claim check.
     */
    @Inject(method = "tick", at = @At("RETURN"))
    private void coworld$forget(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo ci) {
        coworld$burning = null;
    }

    /** Block placements made by a ticking fire are refused when they land across a claim border. */
    @WrapOperation(method = "tick", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"))
    private boolean coworld$noSpreadIn(ServerLevel level, BlockPos target, BlockState state, int flags,
                                       Operation<Boolean> original) {
        BlockPos from = coworld$burning;
        // A fire rewriting its own position, such as changing its age or going out, is never
        // refused. Only writes to other positions are checked.
        if (from != null && !target.equals(from) && Claims.crossesBorder(level, from, target)) return false;
        return original.call(level, target, state, flags);
    }

    /** A ticking fire doesn't burn neighbouring blocks that lie across a claim border. */
    @Inject(method = "checkBurnOut", at = @At("HEAD"), cancellable = true)
    private void coworld$noBurnIn(Level level, BlockPos pos, int chance, RandomSource random, int age,
                                  Direction face, CallbackInfo ci) {
        BlockPos from = coworld$burning;
        // A null source means no fire is ticking. The client side is not checked.
        if (from == null || level.isClientSide()) return;
        // Cancelling at HEAD means the neighbour neither burns away nor catches fire.
        if (Claims.crossesBorder(level, from, pos)) ci.cancel();
    }
}
