package com.belrovio.coworld.content;

import com.belrovio.coworld.client.ClientWorldState;
import com.belrovio.coworld.param.ParamValues;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/**
 * The {@code small_inventory} challenge: only the first N main-inventory slots can be used, the
 * rest are locked. Both sides ask here; the client reads its world's parameters from
 * {@link ClientWorldState}.
 */
public final class SmallInventory {

    private SmallInventory() {}

    /** Index of the first locked slot; the size of the main inventory when nothing is locked. */
    public static int lockedFrom(Player player) {
        int size = player.getInventory().items.size();
        ParamValues params = player.level().isClientSide ? ClientWorldState.params() : WorldParams.of(player.level());
        return params.isActive(Parameters.SMALL_INVENTORY) ? Math.min(size, params.value(Parameters.SMALL_INVENTORY)) : size;
    }

    /** Whether this main-inventory slot is in the locked band; armour and offhand never are. */
    public static boolean isLocked(Inventory inventory, int slot) {
        return slot < inventory.items.size() && slot >= lockedFrom(inventory.player);
    }
}
