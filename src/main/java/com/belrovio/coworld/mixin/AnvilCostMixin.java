package com.belrovio.coworld.mixin;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.MenuType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Scales the anvil's level cost by the world's cheap-enchanting percentage, never below one level. */
@Mixin(AnvilMenu.class)
public abstract class AnvilCostMixin extends ItemCombinerMenu {

    @Shadow @Final private DataSlot cost;

    private AnvilCostMixin(@Nullable MenuType<?> type, int id, Inventory inventory, ContainerLevelAccess access) {
        super(type, id, inventory, access);
    }

    /**
     * This runs at RETURN, after vanilla has computed the cost.
     */
    @Inject(method = "createResult", at = @At("RETURN"))
    private void coworld$cheaperAnvil(CallbackInfo ci) {
        // Only the server adjusts the cost. A cost of 0 means there is no result, and 1 is already
        // the floor, so neither changes.
        if (player.level().isClientSide || cost.get() <= 1) return;
        if (!WorldParams.isActive(player.level(), Parameters.CHEAP_ENCHANTING)) return;
        // The result is rounded and kept at 1 or more. At 50%, a cost of 30 becomes 15. At 10%, a
        // cost of 3 rounds to 0 and is raised to 1.
        cost.set(Math.max(1, Math.round(
                cost.get() * WorldParams.value(player.level(), Parameters.CHEAP_ENCHANTING) / 100.0F)));
    }
}
