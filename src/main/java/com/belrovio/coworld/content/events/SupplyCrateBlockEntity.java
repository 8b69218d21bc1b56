/*
 * Holds 27 item stacks, serves them to the base container class, opens them as a three-row chest
 * menu, and saves and loads them with the chunk.
 */
package com.belrovio.coworld.content.events;

import com.belrovio.coworld.content.CoWorldContent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The supply crate's 27 slots, kept when the chunk is saved. */
public class SupplyCrateBlockEntity extends BaseContainerBlockEntity {

    /**
     * The 27 slots match the three-row chest menu created below.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);

    public SupplyCrateBlockEntity(BlockPos pos, BlockState state) {
        super(CoWorldContent.SUPPLY_CRATE_ENTITY.get(), pos, state);
    }

    @Override
    public int getContainerSize() {
        // Follows the list, so a list set through setItems also sets the size.
        return items.size();
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.coworld.supply_crate");
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        // A three-row chest menu expects a container of exactly 27 slots, which the list gives.
        return ChestMenu.threeRows(id, inventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Cleared before loading, because loadAllItems only fills the slots listed in the tag, and
        // without the reset old stacks would stay in the others.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
    }
}
