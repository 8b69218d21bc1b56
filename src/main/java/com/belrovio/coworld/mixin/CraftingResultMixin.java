package com.belrovio.coworld.mixin;

import com.belrovio.coworld.content.CraftingGate;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;

/** A crafting result the player's current world doesn't allow can't be taken out of the result slot. */
@Mixin(ResultSlot.class)
public abstract class CraftingResultMixin extends Slot {

    private CraftingResultMixin(Container container, int slot, int x, int y) {
        super(container, slot, x, y);
    }

    /** Merged into ResultSlot as its override of Slot.mayPickup. */
    public boolean mayPickup(Player player) {
        return CraftingGate.allowed(player, getItem());
    }
}
