/*
 * Holds the target world id string for a portal block, which WorldPortalBlock reads when a player
 * walks in, and saves and loads it with the chunk.
 */
package com.belrovio.coworld.content.portal;

import com.belrovio.coworld.content.CoWorldContent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The world a portal block leads to; "" until a portal command sets it. */
public class WorldPortalBlockEntity extends BlockEntity {

    /**
     * An empty string means no target, and WorldPortalBlock.entityInside ignores such a portal.
     */
    private String target = "";

    public WorldPortalBlockEntity(BlockPos pos, BlockState state) {
        super(CoWorldContent.WORLD_PORTAL_ENTITY.get(), pos, state);
    }

    public String target() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
        // Marks the chunk dirty so the new target gets saved.
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Target", target);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // getString gives "" for a missing tag, so a portal with no stored target stays unset.
        target = tag.getString("Target");
    }
}
