/*
 * Rewrites the exhaustion argument before causeFoodExhaustion adds it, on the server only.
 */
package com.belrovio.coworld.mixin;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Scales a player's food exhaustion by the world's fast-hunger percentage. */
@Mixin(Player.class)
public abstract class PlayerExhaustionMixin {

    @ModifyVariable(method = "causeFoodExhaustion", at = @At("HEAD"), argsOnly = true)
    private float coworld$fastHunger(float exhaustion) {
        Player self = (Player) (Object) this;
        if (self.level().isClientSide || !WorldParams.isActive(self.level(), Parameters.FAST_HUNGER)) return exhaustion;
        // Plain percentage scaling with no floor: 2.0 exhaustion at 150 percent becomes
        // 2.0*150/100 = 3.0. A value of 100 leaves it unchanged, and 0 removes it.
        return exhaustion * WorldParams.value(self.level(), Parameters.FAST_HUNGER) / 100.0F;
    }
}
