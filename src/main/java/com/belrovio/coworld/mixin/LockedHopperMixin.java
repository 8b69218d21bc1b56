/*
 * Checks each hopper pull at the head of suckInItems and, on the server, reports false when Locks
 * says extraction is blocked. In that case vanilla's extraction never starts.
 */
package com.belrovio.coworld.mixin;

import com.belrovio.coworld.content.players.Locks;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.Hopper;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hoppers don't pull items out of a locked container; vanilla's extraction is called off before
 * it starts.
 */
@Mixin(HopperBlockEntity.class)
public abstract class LockedHopperMixin {

    @Inject(method = "suckInItems", at = @At("HEAD"), cancellable = true)
    private static void coworld$respectLocks(Level level, Hopper hopper, CallbackInfoReturnable<Boolean> cir) {
        // Client calls and hoppers that aren't blocked carry on into vanilla's extraction
        // unchanged.
        if (!level.isClientSide() && Locks.blocksExtraction(level, hopper)) cir.setReturnValue(false);
    }
}
