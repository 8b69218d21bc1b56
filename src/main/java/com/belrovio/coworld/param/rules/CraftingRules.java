/*
 * Cancels right-clicks on enchanting tables or brewing stands in worlds where the matching
 * parameter is active, and shows that parameter's description on the action bar.
 */
package com.belrovio.coworld.param.rules;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParameter;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Crafting stations: {@code no_enchanting} closes enchanting tables and {@code no_potions} brewing
 * stands; the refused player is told why on the action bar.
 */
@EventBusSubscriber(modid = "coworld")
public final class CraftingRules {

    private CraftingRules() {}

    @SubscribeEvent
    static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only server-side events are checked; the cancel decision is made by the server alone.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        BlockState state = event.getLevel().getBlockState(event.getPos());
        // Maps the clicked block to the parameter that closes it, or null for any other block,
        // which ends the check.
        WorldParameter closed = state.is(Blocks.ENCHANTING_TABLE) ? Parameters.NO_ENCHANTING
                : state.is(Blocks.BREWING_STAND) ? Parameters.NO_POTIONS : null;
        if (closed != null && WorldParams.isActive(player.level(), closed)) {
            // Cancelling the click stops the station's screen from opening.
            event.setCanceled(true);
            Chat.actionBar(player, closed.description().copy().withStyle(ChatFormatting.RED));
        }
    }
}
