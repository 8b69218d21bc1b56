// Stand-in for Minecraft 1.21.1 (net.minecraft.commands.arguments.selector.EntitySelector): a player name or @s/@p/@a/@r, resolved against the server's players.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class EntitySelector {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.player"));
    public static final SimpleCommandExceptionType TOO_MANY_PLAYERS =
            new SimpleCommandExceptionType(Component.translatable("argument.player.toomany"));

    /** A player name, or the selector letter after '@'. */
    private final String text;
    private final boolean selector;

    public EntitySelector(String text, boolean selector) {
        this.text = text;
        this.selector = selector;
    }

    /**
     * Checks no permission here; the real selector refuses @ selectors to sources below permission
     * level 2.
     */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> all = new ArrayList<>(source.getServer().getPlayerList().getPlayers());
        if (!selector) {
            return all.stream().filter(p -> p.getGameProfile().getName().equalsIgnoreCase(text)).limit(1).toList();
        }
        switch (text) {
            case "s" -> {
                return source.getEntity() instanceof ServerPlayer self ? List.of(self) : List.of();
            }
            case "p" -> {
                if (source.getPosition() != null) {
                    all.sort(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition())));
                }
                return all.isEmpty() ? List.of() : List.of(all.get(0));
            }
            case "r" -> {
                return all.isEmpty() ? List.of() : List.of(all.get(source.getLevel() == null
                        ? 0 : source.getLevel().getRandom().nextInt(all.size())));
            }
            default -> {
                return all;
            }
        }
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.isEmpty()) {
            throw NO_PLAYERS_FOUND.create();
        }
        if (players.size() > 1) {
            throw TOO_MANY_PLAYERS.create();
        }
        return players.get(0);
    }
}
