package com.belrovio.coworld.content;

import com.belrovio.coworld.content.forge.Forging;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParameter;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Crafting-result gates — every "can this be made here" decision in one
 * query.
 */
public final class CraftingGate {

    /** Outputs that can only be crafted while their world parameter is active. */
    private static final Map<Supplier<Item>, WorldParameter> GATED = Map.of(
            () -> CoWorldContent.GOLDEN_HEAD.get(), Parameters.GOLDEN_HEADS,
            () -> CoWorldContent.LUCKY_BLOCK_ITEM.get(), Parameters.LUCKY_BLOCKS);

    private CraftingGate() {
    }

    /**
     * May the player take this crafting result in their current world?
     * Server players are told on the action bar why a forge-only, banned or
     * mod-locked result was refused.
     */
    public static boolean allowed(Player player, ItemStack result) {
        // An empty result is never refused.
        if (result.isEmpty()) {
            return true;
        }
        // The forge check runs first, so a forgeable result is refused whenever the forge
        // parameter is on, whatever the other lists say.
        if (WorldParams.isActive(player.level(), Parameters.FORGE) && Forging.isForgeable(result)) {
            // Non-server players are refused without a message.
            if (player instanceof ServerPlayer serverPlayer) {
                Chat.actionBar(serverPlayer, Component.translatable("coworld.forge.use_forge")
                        .withStyle(ChatFormatting.GOLD));
            }
            return false;
        }
        // The banned list applies only to server players.
        if (player instanceof ServerPlayer serverPlayer && CraftLists.isBanned(serverPlayer, result)) {
            Chat.actionBar(serverPlayer, Component.translatable("coworld.craft.banned", result.getHoverName())
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        // Per-world mod lockout by output namespace.
        if (ModGate.locked(player.level(), result)) {
            if (player instanceof ServerPlayer serverPlayer) {
                Chat.actionBar(serverPlayer, Component.translatable("coworld.mod.locked",
                        ModGate.gate(BuiltInRegistries.ITEM.getKey(result.getItem()).getNamespace()).displayName())
                        .withStyle(ChatFormatting.RED));
            }
            return false;
        }
        // The bonus items can't be crafted unless bonus recipes are active.
        if (CraftLists.BONUS_ITEMS.contains(result.getItem())
                && !WorldParams.isActive(player.level(), Parameters.BONUS_RECIPES)) {
            return false;
        }
        // The keys are suppliers, so items are resolved at call time rather than when the class
        // loads. A gated item is allowed exactly when its parameter is active, and no later check
        // applies.
        for (var entry : GATED.entrySet()) {
            if (result.is(entry.getKey().get())) {
                return WorldParams.isActive(player.level(), entry.getValue());
            }
        }
        return true;
    }
}
