// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.trading.MerchantOffers): a list of trades.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

public class MerchantOffers extends ArrayList<MerchantOffer> {
}
