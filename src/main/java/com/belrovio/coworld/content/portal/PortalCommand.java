/*
 * Builds, retargets and clears portal frames through one gamemaster-only command tree under
 * coworld portal. Create validates the target world, checks that the frame area is free, then
 * places the frame, fills the interior with portal blocks wired to the target and adds a text
 * label above. Link and remove start from the portal block under the crosshair, flood-fill the
 * connected portal blocks up to MAX_BLOCKS, then retarget or delete them. Every label is created
 * and removed under the LABEL tag, which is how later commands find earlier labels.
 */
package com.belrovio.coworld.content.portal;

import com.belrovio.coworld.content.CoWorldContent;
import com.belrovio.coworld.game.Build;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldDefinition;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * OP tooling for portal frames. {@code /coworld portal create <world> [width] [height]}
 * builds a blackstone frame with a gilded keystone in front of the OP, wired
 * to {@code <world>}. {@code /coworld portal link <world>} retargets the
 * connected portal blocks the OP is looking at. {@code /coworld portal
 * remove} clears them.
 */
public final class PortalCommand {

	/** Cap on how many connected portal blocks one command touches. */
	private static final int MAX_BLOCKS = 256;

	/**
	 * Used both as the subcommand literal and as the tag passed to Build for label displays, so
	 * changing it also changes which existing labels label and remove match.
	 */
	private static final String LABEL = "portal";

	private static final DynamicCommandExceptionType UNKNOWN = new DynamicCommandExceptionType(id ->
		Component.translatable("commands.coworld.unknown", id));
	private static final SimpleCommandExceptionType NOT_LOOKING =
		new SimpleCommandExceptionType(Component.translatable("coworld.portal.not_looking"));
	private static final SimpleCommandExceptionType NO_ROOM =
		new SimpleCommandExceptionType(Component.translatable("coworld.portal.no_room"));

	/**
	 * Offers hub plus every defined world id; these are only hints, since target still checks the
	 * typed id.
	 */
	private static final SuggestionProvider<CommandSourceStack> WORLDS = (ctx, builder) ->
		SharedSuggestionProvider.suggest(Stream.concat(Stream.of("hub"),
			CoWorldManager.definitions().stream().map(WorldDefinition::id)), builder);

	private PortalCommand() {
	}

	/**
	 * The permission check sits on the portal literal, so it covers create, link and remove.
	 * Create defaults to width 3 and height 4, and width alone keeps height 4; width may be 1 to 9
	 * and height 2 to 9.
	 */
	public static void register(CommandDispatcher<CommandSourceStack> d) {
		d.register(Commands.literal("coworld")
			.then(Commands.literal(LABEL)
				.requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.literal("create")
					.then(Commands.argument("world", StringArgumentType.word()).suggests(WORLDS)
						.executes(ctx -> create(ctx, 3, 4))
						.then(Commands.argument("width", IntegerArgumentType.integer(1, 9))
							.executes(ctx -> create(ctx, IntegerArgumentType.getInteger(ctx, "width"), 4))
							.then(Commands.argument("height", IntegerArgumentType.integer(2, 9))
								.executes(ctx -> create(ctx, IntegerArgumentType.getInteger(ctx, "width"),
									IntegerArgumentType.getInteger(ctx, "height")))))))
				.then(Commands.literal("link")
					.then(Commands.argument("world", StringArgumentType.word()).suggests(WORLDS)
						.executes(PortalCommand::link)))
				.then(Commands.literal("remove").executes(PortalCommand::remove))));
	}

	/**
	 * Throwing here aborts the command before any block is touched.
	 */
	private static String target(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		String id = StringArgumentType.getString(ctx, "world");
		if (!CoWorldManager.exists(id)) {
			throw UNKNOWN.create(id);
		}
		return id;
	}

	/**
	 * Non-hub ids use the world group's display name, falling back to the raw id when no group is
	 * found.
	 */
	private static Component worldName(String id) {
		return "hub".equals(id)
			? Component.translatable("coworld.hub.name")
			: Component.literal(CoWorldManager.get(id).map(g -> g.definition().displayName()).orElse(id));
	}

	private static int create(CommandContext<CommandSourceStack> ctx, int width, int height) throws CommandSyntaxException {
		ServerPlayer player = ctx.getSource().getPlayerOrException();
		String target = target(ctx);
		ServerLevel level = player.serverLevel();
		// Straight ahead of the OP, aligned to the direction they face.
		Direction facing = player.getDirection();
		Direction side = facing.getClockWise();
		// Base is the lowest interior block of the leftmost interior column, two blocks ahead of
		// the player. For width 3 it shifts 1 against side, so interior columns 0..2 sit at -1..+1
		// around the player's line; for width 4 it shifts 2, giving -2..+1.
		BlockPos base = player.blockPosition().relative(facing, 2).relative(side.getOpposite(), width / 2);

		// Covers the whole frame rectangle, with offsets -1..height vertically, but skips dy 0,
		// the bottom frame row, so that row may replace solid ground; any other occupied block
		// fails the command before anything is placed.
		for (int dx = -1; dx <= width; dx++) {
			for (int dy = 0; dy <= height + 1; dy++) {
				BlockState there = level.getBlockState(base.relative(side, dx).above(dy - 1));
				if (dy > 0 && !there.canBeReplaced()) {
					throw NO_ROOM.create();
				}
			}
		}

		BlockState frame = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
		BlockState corner = Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
		BlockState gilded = Blocks.GILDED_BLACKSTONE.defaultBlockState();
		BlockState portal = CoWorldContent.WORLD_PORTAL.get().defaultBlockState()
			.setValue(WorldPortalBlock.AXIS, side.getAxis());

		// Corners get chiseled blackstone, other edge blocks get bricks, and the interior gets
		// portal blocks aligned to the frame's axis.
		for (int dx = -1; dx <= width; dx++) {
			for (int dy = -1; dy <= height; dy++) {
				BlockPos pos = base.relative(side, dx).above(dy);
				boolean edgeX = dx == -1 || dx == width;
				boolean edgeY = dy == -1 || dy == height;
				if (edgeX && edgeY) {
					level.setBlockAndUpdate(pos, corner);
				} else if (edgeX || edgeY) {
					// Gilded keystone on top center.
					level.setBlockAndUpdate(pos, edgeY && dy == height && dx == (width - 1) / 2 ? gilded : frame);
				} else {
					// These flags leave out UPDATE_NEIGHBORS, so neighbouring blocks are not
					// notified as the interior fills.
					level.setBlock(pos, portal, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
					if (level.getBlockEntity(pos) instanceof WorldPortalBlockEntity be) {
						be.setTarget(target);
					}
				}
			}
		}
		// One block above the top frame row, over the keystone column.
		BlockPos top = base.relative(side, (width - 1) / 2).above(height + 1);
		// An even-width frame has no middle column — the label goes at the
		// true horizontal center, not the rounded-down block beside it.
		double cx = top.getX() + 0.5 + (width % 2 == 0 ? side.getStepX() * 0.5 : 0);
		double cz = top.getZ() + 0.5 + (width % 2 == 0 ? side.getStepZ() * 0.5 : 0);
		// The label sits 2.3 above the highest interior block, the same height link uses.
		label(level, cx, top.getY() + 0.3, cz, target);
		level.playSound(null, top, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.6F, 1.4F);

		ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable("coworld.portal.created",
			worldName(target).copy().withStyle(ChatFormatting.GOLD))), true);
		return 1;
	}

	private static void label(ServerLevel level, double x, double y, double z, String target) {
		// Clears any label within 1.5 blocks first, so rerunning create or link at the same spot
		// replaces the label instead of stacking a second one.
		Build.removeDisplays(level, new AABB(x, y, z, x, y, z).inflate(1.5D), LABEL);
		Build.text(level, x, y, z,
			Component.literal("✦ ").withStyle(ChatFormatting.LIGHT_PURPLE)
				.append(worldName(target).copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
				.append(Component.literal(" ✦").withStyle(ChatFormatting.LIGHT_PURPLE))
				.append("\n").append(Component.translatable("coworld.portal.label").withStyle(ChatFormatting.GRAY)),
			LABEL);
	}

	/** The portal block at the crosshair: a hit on a block next to portal
	 *  counts as well. */
	private static @Nullable BlockPos lookedAt(ServerPlayer player) {
		// Reaches 8 blocks and ignores fluids.
		HitResult hit = player.pick(8.0D, 0.0F, false);
		if (hit instanceof BlockHitResult bhr && hit.getType() == HitResult.Type.BLOCK) {
			BlockPos pos = bhr.getBlockPos();
			if (player.level().getBlockState(pos).is(CoWorldContent.WORLD_PORTAL.get())) {
				return pos;
			}
			// When several neighbours are portal blocks, the first in Direction.values() order
			// wins.
			for (Direction d : Direction.values()) {
				if (player.level().getBlockState(pos.relative(d)).is(CoWorldContent.WORLD_PORTAL.get())) {
					return pos.relative(d);
				}
			}
		}
		return null;
	}

	/**
	 * Breadth-first search over the six neighbours. Non-portal positions are also put into seen,
	 * so each position is tested at most once. Once found reaches MAX_BLOCKS, whatever is still
	 * queued is dropped.
	 */
	private static List<BlockPos> connected(ServerLevel level, BlockPos start) {
		List<BlockPos> found = new ArrayList<>();
		Set<BlockPos> seen = new HashSet<>();
		Deque<BlockPos> queue = new ArrayDeque<>();
		queue.add(start);
		seen.add(start);
		while (!queue.isEmpty() && found.size() < MAX_BLOCKS) {
			BlockPos pos = queue.poll();
			found.add(pos);
			for (Direction d : Direction.values()) {
				BlockPos next = pos.relative(d);
				if (seen.add(next) && level.getBlockState(next).is(CoWorldContent.WORLD_PORTAL.get())) {
					queue.add(next);
				}
			}
		}
		return found;
	}

	private static int link(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		ServerPlayer player = ctx.getSource().getPlayerOrException();
		String target = target(ctx);
		BlockPos start = lookedAt(player);
		if (start == null) {
			throw NOT_LOOKING.create();
		}
		List<BlockPos> blocks = connected(player.serverLevel(), start);
		// Blocks always holds at least start, so top is set and the divisions below never divide
		// by zero.
		int top = Integer.MIN_VALUE;
		double sx = 0;
		double sz = 0;
		for (BlockPos pos : blocks) {
			if (player.level().getBlockEntity(pos) instanceof WorldPortalBlockEntity be) {
				be.setTarget(target);
			}
			top = Math.max(top, pos.getY());
			sx += pos.getX() + 0.5D;
			sz += pos.getZ() + 0.5D;
		}
		// The label is centred on the average x and z of the found blocks.
		label(player.serverLevel(), sx / blocks.size(), top + 2.3D, sz / blocks.size(), target);
		ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable("coworld.portal.linked",
			blocks.size(), worldName(target).copy().withStyle(ChatFormatting.GOLD))), true);
		// The block count becomes the command's result.
		return blocks.size();
	}

	private static int remove(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		ServerPlayer player = ctx.getSource().getPlayerOrException();
		BlockPos start = lookedAt(player);
		if (start == null) {
			throw NOT_LOOKING.create();
		}
		List<BlockPos> blocks = connected(player.serverLevel(), start);
		net.minecraft.world.phys.AABB area = null;
		for (BlockPos pos : blocks) {
			// Only UPDATE_CLIENTS is passed, so neighbours are not notified; frame blocks stay in
			// place.
			player.level().setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
			// Grows to the bounding box of all removed blocks.
			area = area == null ? new net.minecraft.world.phys.AABB(pos) : area.minmax(new net.minecraft.world.phys.AABB(pos));
		}
		if (area != null) {
			// Reaches 4 blocks vertically so the box still covers a label placed 2.3 above the top
			// portal block.
			Build.removeDisplays(player.serverLevel(), area.inflate(2.0D, 4.0D, 2.0D), LABEL);
		}
		ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable("coworld.portal.removed", blocks.size())), true);
		return blocks.size();
	}
}
