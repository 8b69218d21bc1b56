// Stand-in for Minecraft 1.21.1 (net.minecraft.world.ContainerHelper): a slot list to and from an "Items" NBT list.
package net.minecraft.world;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    private ContainerHelper() {}

    public static CompoundTag saveAllItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                CompoundTag slot = new CompoundTag();
                slot.putByte("Slot", (byte) i);
                list.add(items.get(i).save(registries, slot));
            }
        }
        tag.put("Items", list);
        return tag;
    }

    public static void loadAllItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        for (Tag entry : tag.getList("Items", Tag.TAG_COMPOUND)) {
            CompoundTag slot = (CompoundTag) entry;
            int i = slot.getByte("Slot") & 255;
            // A stack that fails to parse leaves the slot as it was here, whereas Minecraft sets
            // it to empty.
            if (i < items.size()) ItemStack.parse(registries, slot).ifPresent(stack -> items.set(i, stack));
        }
    }
}
