package com.belrovio.coworld.game;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

/**
 * The lobby items: glinting items whose action is stored in a custom-data
 * tag, so only stacks CoWorld made carry an action.
 */
public final class LobbyItems {

    /** Action of the menu item. */
    public static final String MENU = "menu";

    /** Action of the bed that leads back to the hub. */
    public static final String HUB = "hub";

    /** Action key for duels. */
    public static final String DUELS = "duels";

    /**
     * Key inside the custom data; actionOf reads only this key, so other custom data on a stack
     * carries no action.
     */
    private static final String TAG = "coworld_lobby";

    private LobbyItems() {}

    /** A glinting item with a name, lore and the given action tag. */
    public static ItemStack make(Item item, String action, Component name, Component lore) {
        ItemStack stack = new ItemStack(item);
        // copy() leaves the caller's component unstyled, since withStyle changes a mutable
        // component in place.
        stack.set(DataComponents.ITEM_NAME, name.copy().withStyle(s -> s.withItalic(false)));
        // Lore renders italic unless italic is explicitly set to false, so every line turns it
        // off.
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                lore.copy().withStyle(ChatFormatting.GRAY)
                        .withStyle(s -> s.withItalic(false)),
                Component.translatable("coworld.lobby.item.use")
                        .withStyle(ChatFormatting.DARK_GRAY)
                        .withStyle(s -> s.withItalic(false)))));
        // Forces the glint even though the item has no enchantments.
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        stack.set(DataComponents.HIDE_ADDITIONAL_TOOLTIP, Unit.INSTANCE);
        CompoundTag tag = new CompoundTag();
        tag.putString(TAG, action);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /** The action tagged on this stack, or null for any other item. */
    @Nullable
    public static String actionOf(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return null;
        }
        CompoundTag tag = data.copyTag();
        // The key check makes stacks that have other custom data but no action return null.
        return tag.contains(TAG) ? tag.getString(TAG) : null;
    }

    /** Puts the menu item in slot 0 and the hub bed in slot 8, then selects slot 0. */
    public static void give(ServerPlayer player, GameKind kind) {
        // Both hotbar items carry the MENU action; only the look differs for duels.
        if (kind == GameKind.DUELS) {
            player.getInventory().setItem(0, make(Items.DIAMOND_SWORD, MENU,
                    Component.translatable("coworld.lobby.item.duels")
                            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                    Component.translatable("coworld.lobby.item.duels.lore")));
        } else {
            player.getInventory().setItem(0, make(Items.NETHER_STAR, MENU,
                    Component.translatable("coworld.lobby.item.menu")
                            .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD),
                    Component.translatable("coworld.lobby.item.menu.lore")));
        }
        player.getInventory().setItem(8, make(Items.RED_BED, HUB,
                Component.translatable("coworld.lobby.item.hub")
                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                Component.translatable("coworld.lobby.item.hub.lore")));
        // The selected slot is set on the server and also sent to the client, so both agree on the
        // held item. broadcastChanges then pushes the new slot contents.
        player.getInventory().selected = 0;
        player.connection.send(new ClientboundSetCarriedItemPacket(0));
        player.inventoryMenu.broadcastChanges();
    }
}
