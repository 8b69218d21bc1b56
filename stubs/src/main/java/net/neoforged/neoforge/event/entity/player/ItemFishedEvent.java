// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.entity.player.ItemFishedEvent): a player reels in a catch; the drops can be edited.
package net.neoforged.neoforge.event.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

public class ItemFishedEvent extends PlayerEvent implements ICancellableEvent {
    private final List<ItemStack> stacks;

    public ItemFishedEvent(Player player, List<ItemStack> stacks) {
        super(player);
        this.stacks = new ArrayList<>(stacks);
    }

    public List<ItemStack> getDrops() {
        return stacks;
    }
}
