/*
 * Stores named waypoints as one compound per world group, kept under a single key in the group's
 * custom level data, with each child compound holding a dimension id, a packed block position, a
 * colour and the author's name. Every command goes through require, which refuses when the player
 * is outside a world group or shared_waypoints is off. add and remove edit the stored compound and
 * then resend the whole list to each player of the world through syncTo, so clients always get
 * full lists and never diffs.
 */
package com.belrovio.coworld.content;

import com.belrovio.coworld.net.WaypointsPayload;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Shared waypoints ({@code shared_waypoints}): one list per world, kept in the world's data and
 * sent to every player in it. {@code /waypoint add|remove <name>} and {@code /waypoint list}.
 */
public final class Waypoints {

    /**
     * Child keys under this compound are the waypoint names, so a name can be stored only once.
     */
    private static final String KEY = "Waypoints";

    /**
     * Built with the parameter's display name, reusing the general "not enabled" message.
     */
    private static final DynamicCommandExceptionType NOT_HERE = new DynamicCommandExceptionType(
            name -> Component.translatable("coworld.rule.not_enabled", name));
    /**
     * Built with the name the player typed, for a remove of a waypoint that isn't stored.
     */
    private static final DynamicCommandExceptionType UNKNOWN = new DynamicCommandExceptionType(
            name -> Component.translatable("coworld.waypoint.unknown", name));

    private Waypoints() {}

    /**
     * A bare /waypoint runs the same list as /waypoint list, and names are single unquoted words;
     * remove suggests the stored names, or nothing when the source isn't a player.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("waypoint")
                .executes(Waypoints::list)
                .then(Commands.literal("list").executes(Waypoints::list))
                .then(Commands.literal("add")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> add(ctx, StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        ctx.getSource().getPlayer() == null ? List.of()
                                                : stored(ctx.getSource().getPlayer()).getAllKeys(), builder))
                                .executes(ctx -> remove(ctx, StringArgumentType.getString(ctx, "name"))))));
    }

    /** The world's waypoint list, or an empty one where the feature is off or in the hub. */
    public static void syncTo(ServerPlayer player) {
        List<WaypointsPayload.Waypoint> list = new ArrayList<>();
        WorldGroup group = CoWorldManager.groupOf(player.level());
        if (group != null && WorldParams.isActive(player.level(), Parameters.SHARED_WAYPOINTS)) {
            // getCompound hands back an empty compound when the key is absent, so a world with no
            // waypoints yields an empty list.
            CompoundTag all = group.levelData().custom().getCompound(KEY);
            for (String name : all.getAllKeys()) {
                CompoundTag wp = all.getCompound(name);
                // The dimension was stored by add as its id string and is parsed back here, and
                // Pos is the BlockPos.asLong value unpacked with BlockPos.of.
                list.add(new WaypointsPayload.Waypoint(name, ResourceLocation.parse(wp.getString("Dimension")),
                        BlockPos.of(wp.getLong("Pos")), wp.getInt("Color"), wp.getString("Author")));
            }
        }
        // Sent even when the list is empty, so a player who moved to the hub or to a world without
        // the feature has their old list replaced.
        PacketDistributor.sendToPlayer(player, new WaypointsPayload(list));
    }

    /**
     * Returns the player's world group, or throws a command error that is reported to the sender.
     */
    private static WorldGroup require(ServerPlayer player) throws CommandSyntaxException {
        WorldGroup group = CoWorldManager.groupOf(player.level());
        if (group == null || !WorldParams.isActive(player.level(), Parameters.SHARED_WAYPOINTS)) {
            throw NOT_HERE.create(Parameters.SHARED_WAYPOINTS.displayName());
        }
        return group;
    }

    /**
     * Skips the parameter check that require makes, since it only feeds suggestions; outside a
     * group it returns a new empty compound.
     */
    private static CompoundTag stored(ServerPlayer player) {
        WorldGroup group = CoWorldManager.groupOf(player.level());
        return group == null ? new CompoundTag() : group.levelData().custom().getCompound(KEY);
    }

    private static int add(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        // Fails with a command error when the source isn't a player, such as the console.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        WorldGroup group = require(player);
        CompoundTag all = group.levelData().custom().getCompound(KEY);
        // The colour's hue is the low byte of the name's hash over 255, so a name whose hash ends
        // in 0x00 gets hue 0, which is red 0xFFFF6666 after the alpha bits.
        CompoundTag wp = new CompoundTag();
        wp.putString("Dimension", player.level().dimension().location().toString());
        wp.putLong("Pos", player.blockPosition().asLong());
        // A bright tint picked from the name, so the same name always gets the same colour.
        wp.putInt("Color", 0xFF000000 | net.minecraft.util.Mth.hsvToRgb((name.hashCode() & 0xFF) / 255F, 0.6F, 1F));
        wp.putString("Author", player.getGameProfile().getName());
        // Replaces any waypoint already stored under this name, so adding an existing name moves
        // it to the player.
        all.put(name, wp);
        group.levelData().custom().put(KEY, all);
        // Resends the full list to every player in this world, the author included.
        Chat.forWorld(player.level(), Waypoints::syncTo);
        // The false flag keeps the confirmation from being broadcast to operators.
        ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable("coworld.waypoint.added",
                Component.literal(name).withStyle(ChatFormatting.GOLD))), false);
        return 1;
    }

    private static int remove(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // No write-back is needed, as the remove below only runs when the name exists, which means
        // the compound was already stored and is edited in place.
        CompoundTag all = require(player).levelData().custom().getCompound(KEY);
        if (!all.contains(name)) {
            throw UNKNOWN.create(name);
        }
        all.remove(name);
        // Same resend as in add, so clients drop the removed entry.
        Chat.forWorld(player.level(), Waypoints::syncTo);
        ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable("coworld.waypoint.removed",
                Component.literal(name).withStyle(ChatFormatting.GOLD))), false);
        return 1;
    }

    /**
     * Lists names with coordinates only, without the dimension, in whatever order the compound
     * yields its keys.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        CompoundTag all = require(player).levelData().custom().getCompound(KEY);
        if (all.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable("coworld.waypoint.none")), false);
            // Zero is the command result for an empty list; otherwise the result is the count of
            // waypoints.
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable("coworld.waypoint.list", all.size())), false);
        for (String name : all.getAllKeys()) {
            BlockPos pos = BlockPos.of(all.getCompound(name).getLong("Pos"));
            ctx.getSource().sendSuccess(() -> Component.literal(" • " + name + " ").withStyle(ChatFormatting.GOLD)
                    .append(Component.literal(pos.getX() + " " + pos.getY() + " " + pos.getZ()).withStyle(ChatFormatting.GRAY)), false);
        }
        return all.size();
    }
}
