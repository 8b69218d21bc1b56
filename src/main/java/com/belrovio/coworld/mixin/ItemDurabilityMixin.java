package com.belrovio.coworld.mixin;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Applies the world's tool parameters to the wear an item stack takes. */
@Mixin(ItemStack.class)
public abstract class ItemDurabilityMixin {

    @ModifyVariable(
            method = "hurtAndBreak(ILnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LivingEntity;Ljava/util/function/Consumer;)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int coworld$durability(int amount, @Local(argsOnly = true) ServerLevel level) {
        // Zero or negative damage is left unchanged.
        if (amount <= 0) return amount;
        // UNBREAKABLE_TOOLS takes precedence over DURABLE_TOOLS.
        if (WorldParams.isActive(level, Parameters.UNBREAKABLE_TOOLS)) return 0;
        if (WorldParams.isActive(level, Parameters.DURABLE_TOOLS)) {
            // Each point of damage lands with a chance of 100 / percent, so higher percentages make
            // tools wear more slowly.
            int percent = WorldParams.value(level, Parameters.DURABLE_TOOLS);
            int survived = 0;
            // Each point lands with chance 100/percent, so at 400%, about 1 in 4 points count. At
            // 100% or less, every point lands. The percent must be positive for nextInt.
            for (int i = 0; i < amount; i++) if (level.random.nextInt(percent) < 100) survived++;
            return survived;
        }
        return amount;
    }
}
