package com.belrovio.coworld.game;

import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.WorldGroup;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Controller for the game kinds that are played by other mods.
 *
 * <p>{@link GameKind#BLOODTOWER} and {@link GameKind#CIVILIZATION} use this
 * controller: on entering, it tells the player when the game is not
 * available, or otherwise shows the game's welcome message.
 */
public class IntegrationGame extends GameController {

    /**
     * The factories below only fix the kind; any kind can be passed here directly.
     */
    public IntegrationGame(WorldGroup group, GameKind kind) {
        super(group, kind);
    }

    public static IntegrationGame bloodTower(WorldGroup group) {
        return new IntegrationGame(group, GameKind.BLOODTOWER);
    }

    public static IntegrationGame civilization(WorldGroup group) {
        return new IntegrationGame(group, GameKind.CIVILIZATION);
    }

    @Override
    public void onEnter(ServerPlayer player, boolean firstVisit) {
        // An unavailable kind gets only the error and returns, so the welcome message never shows
        // for it.
        if (!kind.isAvailable()) {
            // The game is not available here: there is nothing to play
            Chat.error(player, Component.translatable("coworld.integration.missing_here",
                    kind.displayName()));
            return;
        }
        // Available: show the game's welcome message
        Chat.info(player, Component.translatable("coworld.integration." + kind.getName() + ".welcome")
                .withStyle(ChatFormatting.GRAY));
    }
}
