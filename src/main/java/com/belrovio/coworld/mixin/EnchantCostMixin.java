package com.belrovio.coworld.mixin;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Scales the levels an enchantment takes by the world's cheap-enchanting percentage, never below
 * one level. The anvil is handled by {@link AnvilCostMixin}.
 */
@Mixin(ServerPlayer.class)
public abstract class EnchantCostMixin {

    /**
     * The argument is replaced at HEAD, before vanilla takes the levels.
     */
    @ModifyVariable(method = "onEnchantmentPerformed", at = @At("HEAD"), argsOnly = true)
    private int coworld$cheaperTable(int totalCost) {
        ServerPlayer self = (ServerPlayer) (Object) this;
        // A zero or negative cost passes through unchanged.
        if (totalCost <= 0 || !WorldParams.isActive(self.level(), Parameters.CHEAP_ENCHANTING)) return totalCost;
        // The result is rounded and kept at 1 or more. At 50%, 3 levels round up to 2. At 10%, 3
        // levels become 1.
        return Math.max(1, Math.round(
                totalCost * WorldParams.value(self.level(), Parameters.CHEAP_ENCHANTING) / 100.0F));
    }
}
