// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.item.ItemEntity): an item stack lying in the world.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = stack;
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(level, x, y, z, stack);
        setDeltaMovement(dx, dy, dz);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setThrower(Entity entity) { thrower = entity.getUUID(); }

    /** A player touches the item: unless the pickup event forbids it, what fits goes into their inventory. */
    public void playerTouch(net.minecraft.world.entity.player.Player player) {
        // Unlike the game, this also runs client-side, ignores the item's target, and sends no
        // post-pickup event, stat or take animation.
        if (isRemoved() || item.isEmpty()) return;
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent.Pre(player, this));
        if (event.canPickup() == net.neoforged.neoforge.common.util.TriState.FALSE
                || event.canPickup() == net.neoforged.neoforge.common.util.TriState.DEFAULT && pickupDelay > 0) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }

    @Override
    public void tick() {
        super.tick();
        // Unlike the game, there is no aging, despawn or merging.
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
    }
}
