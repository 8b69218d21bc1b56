package com.belrovio.coworld.mixin;

import com.belrovio.coworld.content.SmallInventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Small inventory, server side: new items are only placed in or stacked onto slots below the
 * locked band.
 */
@Mixin(Inventory.class)
public abstract class SmallInventoryMixin {

    @Shadow @Final public NonNullList<ItemStack> items;

    @Inject(method = "getFreeSlot", at = @At("HEAD"), cancellable = true)
    private void coworld$freeSlot(CallbackInfoReturnable<Integer> cir) {
        Inventory self = (Inventory) (Object) this;
        // This is the index of the first locked slot. Slots from here to the end of items are
        // locked.
        int locked = SmallInventory.lockedFrom(self.player);
        if (locked >= items.size()) return; // nothing is locked
        // Only slots below the locked band count as free.
        for (int slot = 0; slot < locked; slot++) {
            if (items.get(slot).isEmpty()) { cir.setReturnValue(slot); return; }
        }
        // -1 is vanilla's answer for "no free slot", even when unlocked slots exist beyond the
        // band.
        cir.setReturnValue(-1);
    }

    @Inject(method = "getSlotWithRemainingSpace", at = @At("RETURN"), cancellable = true)
    private void coworld$remainingSpace(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        // Vanilla's pick is inspected at RETURN and only overridden when it lands in the locked
        // band.
        int slot = cir.getReturnValue();
        Inventory self = (Inventory) (Object) this;
        // A result of -1 or an unlocked slot stands.
        if (slot < 0 || !SmallInventory.isLocked(self, slot)) return;
        // The match lies in the locked band, so look for a partly filled stack below it instead.
        int locked = SmallInventory.lockedFrom(self.player);
        for (int i = 0; i < locked; i++) {
            ItemStack other = items.get(i);
            // The same rules as vanilla apply: same item and components, stackable, and below its
            // stack limit.
            if (!other.isEmpty() && ItemStack.isSameItemSameComponents(other, stack)
                    && other.isStackable() && other.getCount() < self.getMaxStackSize(other)) {
                cir.setReturnValue(i);
                return;
            }
        }
        // No stack below the band has room, so this reports no slot.
        cir.setReturnValue(-1);
    }
}
