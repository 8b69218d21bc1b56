package com.belrovio.coworld.mixin;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.MenuType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Scales the anvil's level cost by the world's cheap-enchanting percentage, never below one level. */
@Mixin(AnvilMenu.class)
public abstract class AnvilCostMixin extends ItemCombinerMenu {

    private AnvilCostMixin(@Nullable MenuType<?> type, int id, Inventory inventory, ContainerLevelAccess access) {
        super(type, id, inventory, access);
    }

    /**
     * This changes the clamped total as vanilla computes it, before the cost is set and before the
     * too-expensive check at 40 levels, so a combine made cheap enough can be taken.
     */
    @ModifyExpressionValue(method = "createResult", at = @At(value = "INVOKE", target = "Lnet/minecraft/util/Mth;clamp(JJJ)J"))
    private long coworld$cheaperAnvil(long cost) {
        // Only the server adjusts the cost. A cost of 0 means there is no result, and 1 is already
        // the floor, so neither changes.
        if (player.level().isClientSide || cost <= 1) return cost;
        if (!WorldParams.isActive(player.level(), Parameters.CHEAP_ENCHANTING)) return cost;
        // The result is rounded and kept at 1 or more. At 50%, a cost of 30 becomes 15. At 10%, a
        // cost of 3 rounds to 0 and is raised to 1.
        return Math.max(1, Math.round(
                cost * WorldParams.value(player.level(), Parameters.CHEAP_ENCHANTING) / 100.0F));
    }
}
