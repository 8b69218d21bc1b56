/*
 * Adds the op-only /event command for firing world events by hand and for timed drop and XP
 * boosts, along with the handlers that apply those boosts. A boost stores two longs in the group's
 * custom level data: the game time it ends and its total length in ticks. tickWorld reads them to
 * keep one boss bar per group up to date, and the drop and experience handlers read them through
 * active. Boss bars are kept only in memory, keyed by group id, and a bar is removed once no boost
 * is running.
 */
package com.belrovio.coworld.content.events;

import com.belrovio.coworld.api.PlayerChangeWorldEvent;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

/**
 * {@code /event} -- trigger events by hand, and the timed XP/Drop Boosts with their boss bar.
 */
@EventBusSubscriber(modid = "coworld")
public final class AdminEvents {

	/**
	 * Error for commands used outside a group, or in a group where the admin events parameter is
	 * off; its argument is the parameter's display name.
	 */
	private static final DynamicCommandExceptionType NOT_HERE = new DynamicCommandExceptionType(name ->
			Component.translatable("coworld.rule.not_enabled", name));
	/**
	 * One boss bar per group id; a bar is created by tickWorld when a boost starts and removed
	 * when none is running.
	 */
	private static final Map<String, ServerBossEvent> BARS = new HashMap<>();

	private AdminEvents() {}

	/**
	 * Resolves the sender's world group; a non-player sender fails through getPlayerOrException,
	 * and the group check throws NOT_HERE.
	 */
	private static WorldGroup group(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		ServerPlayer player = ctx.getSource().getPlayerOrException();
		WorldGroup group = CoWorldManager.groupOf(player.level());
		if (group == null || !group.params().isActive(Parameters.ADMIN_EVENTS)) {
			throw NOT_HERE.create(Parameters.ADMIN_EVENTS.displayName());
		}
		return group;
	}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Requires permission level 2; both boosts run 30 minutes by default or take a minutes
		// argument from 1 to 240.
		dispatcher.register(Commands.literal("event").requires(s -> s.hasPermission(2))
				.then(Commands.literal("supply").executes(ctx -> {
					SupplyDrops.drop(group(ctx), ctx.getSource().getPlayerOrException());
					return 1;
				}))
				.then(Commands.literal("meteors").executes(ctx -> {
					Meteors.startShower(group(ctx));
					return 1;
				}))
				.then(Commands.literal("hunt").executes(ctx -> Treasures.startHunt(group(ctx)) ? 1 : 0))
				.then(Commands.literal("double_drops")
						.executes(ctx -> boost(ctx, "BoostDrops", 30))
						.then(Commands.argument("minutes", IntegerArgumentType.integer(1, 240))
								.executes(ctx -> boost(ctx, "BoostDrops", IntegerArgumentType.getInteger(ctx, "minutes")))))
				.then(Commands.literal("xp_boost")
						.executes(ctx -> boost(ctx, "BoostXp", 30))
						.then(Commands.argument("minutes", IntegerArgumentType.integer(1, 240))
								.executes(ctx -> boost(ctx, "BoostXp", IntegerArgumentType.getInteger(ctx, "minutes")))))
				.then(Commands.literal("stop").executes(ctx -> {
					WorldGroup group = group(ctx);
					// Removing both end times makes the next tickWorld find no running boost and
					// take the bar down.
					group.levelData().custom().remove("BoostDrops");
					group.levelData().custom().remove("BoostXp");
					return 1;
				})));
	}

	private static int boost(CommandContext<CommandSourceStack> ctx, String key, int minutes) throws CommandSyntaxException {
		WorldGroup group = group(ctx);
		// A minute is 1200 ticks (20 ticks a second), so 30 minutes ends 36000 ticks from now;
		// running the same boost again restarts it from now.
		long until = group.levelData().getGameTime() + minutes * 1200L;
		group.levelData().custom().putLong(key, until);
		// The total length is stored so tickWorld can show progress as time left over length.
		group.levelData().custom().putLong(key + "Length", minutes * 1200L);
		// The key is lowercased for the translation key, giving coworld.event.boostdrops or
		// coworld.event.boostxp.
		Component name = Component.translatable("coworld.event." + key.toLowerCase(Locale.ROOT));
		Chat.forWorld(group.overworld(), player -> {
			Chat.title(player,
					name.copy().withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD),
					Component.translatable("coworld.event.for_minutes", minutes).withStyle(ChatFormatting.GRAY),
					10, 50, 15);
			player.playNotifySound(SoundEvents.BEACON_ACTIVATE, SoundSource.MASTER, 1.0F, 1.2F);
		});
		return 1;
	}

	private static boolean active(ServerLevel level, String key) {
		WorldGroup group = CoWorldManager.groupOf(level);
		// A missing key reads as 0, which is never later than the game time, so a boost that was
		// never started or was stopped counts as inactive.
		return group != null && group.levelData().custom().getLong(key) > group.levelData().getGameTime();
	}

	/** Update the running boost's boss bar and the players who see it. */
	public static void tickWorld(WorldGroup group) {
		CompoundTag custom = group.levelData().custom();
		long now = group.levelData().getGameTime();
		// If both boosts are running, the drop boost gets the bar; only one bar is shown per
		// group.
		String running = custom.getLong("BoostDrops") > now ? "BoostDrops"
				: custom.getLong("BoostXp") > now ? "BoostXp" : null;
		ServerBossEvent bar = BARS.get(group.id());
		if (running == null) {
			if (bar != null) {
				bar.removeAllPlayers();
				BARS.remove(group.id());
			}
			return;
		}
		if (bar == null) {
			bar = new ServerBossEvent(Component.empty(), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_10);
			BARS.put(group.id(), bar);
		}
		long left = custom.getLong(running) - now;
		// At least 1, so a missing length cannot cause a division by zero.
		long length = Math.max(1, custom.getLong(running + "Length"));
		// Minutes are whole 1200-tick blocks and seconds are padded to two digits: 2500 ticks left
		// shows 2 and "05".
		bar.setName(Component.translatable("coworld.event.bar",
				Component.translatable("coworld.event." + running.toLowerCase(Locale.ROOT)),
				left / 1200, String.format("%02d", left / 20 % 60)));
		bar.setProgress(Math.max(0.0F, Math.min(1.0F, (float) left / length)));
		// Adding every player in the group each tick brings late joiners onto the bar; the copy in
		// the next loop lets players be removed while the bar's own collection is walked.
		for (CoWorldLevel level : group.levels()) for (ServerPlayer player : level.players()) bar.addPlayer(player);
		for (ServerPlayer player : new ArrayList<>(bar.getPlayers())) {
			if (!group.contains(player.serverLevel())) bar.removePlayer(player);
		}
	}

	@SubscribeEvent
	public static void onChangeWorld(PlayerChangeWorldEvent event) {
		// The player is taken off every bar except the one for the world they are moving to.
		BARS.forEach((worldId, bar) -> {
			if (!worldId.equals(event.to())) bar.removePlayer(event.getEntity());
		});
	}

	@SubscribeEvent
	public static void onBlockDrops(BlockDropsEvent event) {
		if (!active(event.getLevel(), "BoostDrops")) return;
		// Only blocks broken by a player have their drops doubled.
		if (!(event.getBreaker() instanceof ServerPlayer)) return;
		for (ItemEntity drop : event.getDrops()) {
			ItemStack stack = drop.getItem().copy();
			// The doubled count is capped at the stack limit: 40 cobblestone becomes 64, not 80.
			stack.setCount(Math.min(stack.getMaxStackSize(), stack.getCount() * 2));
			drop.setItem(stack);
		}
	}

	@SubscribeEvent
	public static void onMobDrops(LivingDropsEvent event) {
		if (!(event.getEntity().level() instanceof ServerLevel level) || !active(level, "BoostDrops")) return;
		for (ItemEntity drop : event.getDrops()) {
			ItemStack stack = drop.getItem().copy();
			stack.setCount(Math.min(stack.getMaxStackSize(), stack.getCount() * 2));
			drop.setItem(stack);
		}
	}

	@SubscribeEvent
	public static void onExperience(LivingExperienceDropEvent event) {
		if (!(event.getEntity().level() instanceof ServerLevel level) || !active(level, "BoostXp")) return;
		// The XP boost triples experience rather than doubling it.
		event.setDroppedExperience(event.getDroppedExperience() * 3);
	}

	@SubscribeEvent
	public static void onBlockXp(BlockDropsEvent event) {
		if (!active(event.getLevel(), "BoostXp")) return;
		event.setDroppedExperience(event.getDroppedExperience() * 3);
	}
}
