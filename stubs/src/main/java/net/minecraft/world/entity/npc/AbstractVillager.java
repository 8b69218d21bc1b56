// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.npc.AbstractVillager): a trading mob holding its offers, traded with on a right-click.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob implements Npc {
    protected MerchantOffers offers;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public MerchantOffers getOffers() {
        if (offers == null) offers = new MerchantOffers();
        return offers;
    }

    public void setOffers(MerchantOffers offers) { this.offers = offers; }

    /** The game's mobInteract (villager and wandering trader): a grown one with offers opens its trade screen. */
    @Override
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        if (!isAlive() || isBaby() || getOffers().isEmpty()) return super.interact(player, hand);
        player.openMenu(new net.minecraft.world.SimpleMenuProvider(
                (id, inventory, who) -> new net.minecraft.world.inventory.MerchantMenu(id, getOffers()), getDisplayName()));
        return net.minecraft.world.InteractionResult.SUCCESS;
    }
}
