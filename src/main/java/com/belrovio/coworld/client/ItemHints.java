/*
 * Client-side tooltip hook that, for items in the coworld registry namespace, adds a gray italic
 * line translated from the item's description id plus ".tooltip", but only when that translation
 * exists.
 */
package com.belrovio.coworld.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Adds translatable tooltip lines to items that opt into them via {@code [item].tooltip}. */
@EventBusSubscriber(modid = "coworld", value = Dist.CLIENT)
public final class ItemHints {
    private ItemHints() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        Item item = event.getItemStack().getItem();
        if (!"coworld".equals(BuiltInRegistries.ITEM.getKey(item).getNamespace())) return;
        String key = item.getDescriptionId() + ".tooltip";
        if (I18n.exists(key)) {
            // Index min(1, size) places the hint directly under the name line, or at index 0 when
            // the tooltip is empty, so the insert never runs past the list's end.
            event.getToolTip().add(Math.min(1, event.getToolTip().size()),
                    Component.translatable(key).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }
}
