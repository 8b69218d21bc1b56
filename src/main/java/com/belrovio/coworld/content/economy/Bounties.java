/*
 * Lets a player stake coins on another player in the same world group, and pays the stake to
 * whoever kills that player. place takes the coins from the placer first and adds them to the
 * target's running total; onDeath clears the total and pays it to the killer. Totals sit in one
 * compound in the group's shared level data, keyed by UUID string, which list also reads. The
 * commands require the BOUNTIES parameter through require, while the death hook checks it on the
 * group's params.
 */
package com.belrovio.coworld.content.economy;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Player-placed bounties: {@code /bounty <player> <amount>} stakes coins on a
 * head. Gated by {@link Parameters#BOUNTIES}.
 *
 * <p>Bounties live in the {@link WorldGroup}'s shared data, and are paid from
 * {@link LivingDeathEvent} when another player kills the target.
 */
@EventBusSubscriber(modid = "coworld")
public final class Bounties {

    /**
     * Compound of target UUID strings mapped to staked coin totals.
     */
    private static final String KEY = "Bounties";

    /**
     * Raised when the command is used outside a world group or with bounties off; the parameter's
     * display name fills the message.
     */
    private static final DynamicCommandExceptionType NOT_HERE = new DynamicCommandExceptionType(
            gate -> Component.translatable("coworld.rule.not_enabled", gate));

    private Bounties() {}

    /**
     * Returns 0 when the player has no bounty.
     */
    public static long on(WorldGroup group, UUID player) {
        return group.levelData().custom().getCompound(KEY).getLong(player.toString());
    }

    private static void set(WorldGroup group, UUID player, long amount) {
        CompoundTag bounties = group.levelData().custom().getCompound(KEY);
        // A zero or negative amount removes the entry, so the list only shows live bounties.
        if (amount <= 0) {
            bounties.remove(player.toString());
        } else {
            bounties.putLong(player.toString(), amount);
        }
        // Written back because getCompound returns a detached new tag when the key is absent.
        group.levelData().custom().put(KEY, bounties);
    }

    /**
     * A bare /bounty lists bounties; the amount argument rejects values below 10.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("bounty")
                .executes(Bounties::list)
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("amount", IntegerArgumentType.integer(10))
                                .executes(Bounties::place))));
    }

    private static WorldGroup require(ServerPlayer player) throws CommandSyntaxException {
        WorldGroup group = CoWorldManager.groupOf(player.level());
        if (group == null || !WorldParams.isActive(player.level(), Parameters.BOUNTIES)) {
            throw NOT_HERE.create(Parameters.BOUNTIES.displayName());
        }
        return group;
    }

    private static int place(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        WorldGroup group = require(player);
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        int amount = IntegerArgumentType.getInteger(ctx, "amount");

        // Placing a bounty on oneself and on a player outside this group both give the other-world
        // error.
        if (target == player || !group.contains((ServerLevel) target.level())) {
            Chat.error(player, Component.translatable("coworld.tpa.other_world", target.getDisplayName()));
            return 0;
        }
        // Coins are taken before the bounty is written; if the charge fails nothing is staked.
        if (!Economy.change(player, -amount)) {
            Chat.error(player, Component.translatable("coworld.coins.not_enough",
                    Economy.format(Economy.balance(player))));
            return 0;
        }

        // Stakes add up: an existing 100 plus a new 50 gives 150, and the broadcast shows both the
        // new stake and the total.
        long total = on(group, target.getUUID()) + amount;
        set(group, target.getUUID(), total);
        // Records the target's name, so the list shows it before they have any stats.
        Leaderboards.touch(target);
        Chat.broadcast(group, Component.translatable("coworld.bounty.placed",
                player.getDisplayName(), Economy.format(amount), target.getDisplayName(), Economy.format(total)));
        // Title fade-in, stay and fade-out times are in ticks.
        Chat.title(target,
                Component.translatable("coworld.bounty.target")
                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                Component.translatable("coworld.bounty.target_sub", Economy.format(total)), 10, 50, 15);
        target.playNotifySound(SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.PLAYERS, 0.4F, 1.4F);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        WorldGroup group = require(player);
        CompoundTag bounties = group.levelData().custom().getCompound(KEY);
        if (bounties.isEmpty()) {
            Chat.info(player, Component.translatable("coworld.bounty.none"));
            return 0;
        }
        // Names come from Leaderboards by UUID string, which is why place records the target.
        for (String id : bounties.getAllKeys()) {
            String name = Leaderboards.nameOf(group, id);
            Chat.info(player, Component.literal("☠ " + name + "  ").withStyle(ChatFormatting.RED)
                    .append(Economy.format(bounties.getLong(id))));
        }
        // Returns the number of bounties as the command result, 0 when there are none.
        return bounties.size();
    }

    /**
     * Pays a bounty when one player kills another; self-kills and kills by non-players pay
     * nothing.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer) || killer == victim) {
            return;
        }
        WorldGroup group = CoWorldManager.groupOf(victim.level());
        if (group == null || !group.params().isActive(Parameters.BOUNTIES)) {
            return;
        }
        // The pot is cleared before the killer is paid, so one death pays it out once.
        long pot = on(group, victim.getUUID());
        if (pot <= 0) {
            return;
        }
        set(group, victim.getUUID(), 0);
        // Paid with Economy.change, the same call place uses to take the stake.
        Economy.change(killer, pot);
        // grant applies its own checks, so this achievement depends on the achievements parameter
        // and pays only once.
        Achievements.grant(killer, "bounty_hunter");
        Chat.broadcast(group, Component.translatable("coworld.bounty.claimed",
                killer.getDisplayName(), Economy.format(pot), victim.getDisplayName()));
        killer.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 0.8F);
    }
}
