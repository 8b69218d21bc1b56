// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory.MerchantMenu): the trade screen's menu, holding the trader's offers.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final MerchantOffers offers;

    public MerchantMenu(int containerId, MerchantOffers offers) {
        super(MenuType.MERCHANT, containerId);
        this.offers = offers;
    }

    public MerchantOffers getOffers() { return offers; }

    @Override
    public boolean stillValid(Player player) { return true; }
}
