package com.belrovio.coworld.content.players;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.Hopper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Owner locks on containers, checked through the {@link Claims} allowlist.
 *
 * <p>A container is owned by the player who places it. The owner toggles the
 * lock with shift-right-click and an empty main hand.
 *
 * <p>A lock stops opening, breaking, explosions, hopper extraction by hoppers
 * of players who aren't allowed, and placing such hoppers against it.
 */
@EventBusSubscriber(modid = "coworld")
public final class Locks {

	private static final String OWNER = "coworld:owner";
	private static final String OWNER_NAME = "coworld:owner_name";
	private static final String OPEN = "coworld:unlocked";

	private Locks() {
	}

	/** The owner of the lock on {@code pos}, or {@code null} if it is open. */
	private static @Nullable UUID lockedBy(Level level, BlockPos pos) {
		// With the parameter off, every container reads as open, but the ownership tags stay
		// stored and apply again once it is back on.
		if (!WorldParams.isActive(level, Parameters.LOCKED_CHESTS)) {
			return null;
		}
		BlockEntity entity = level.getBlockEntity(pos);
		if (!(entity instanceof Container)) {
			return null;
		}
		CompoundTag tag = entity.getPersistentData();
		// A container is locked only once an owner was stamped and the owner has not toggled it
		// open. A missing open flag reads as false, so a freshly stamped container starts locked.
		if (!tag.hasUUID(OWNER) || tag.getBoolean(OPEN)) {
			return null;
		}
		return tag.getUUID(OWNER);
	}

	/**
	 * Whether {@code hopper} must be refused pulling from the container
	 * above it. A hopper whose owner is allowed at the lock passes; everyone
	 * else's do not.
	 */
	public static boolean blocksExtraction(Level level, Hopper hopper) {
		// This is the block directly above the hopper, the one it pulls from. The coordinates are
		// floored through containing.
		BlockPos above = BlockPos.containing(hopper.getLevelX(), hopper.getLevelY() + 1.0D, hopper.getLevelZ());
		UUID owner = lockedBy(level, above);
		if (owner == null) {
			// The other half of a double chest may carry the lock.
			owner = otherHalf(level, above);
		}
		if (owner == null) {
			return false;
		}
		// A hopper with an owner passes if that owner is allowed at the lock.
		if (hopper instanceof BlockEntity be && be.getPersistentData().hasUUID(OWNER)) {
			// The hopper's own owner tag is checked against the container owner's allowlist.
			return !Claims.allowed(level, owner, be.getPersistentData().getUUID(OWNER));
		}
		// A hopper without an owner tag is refused at every locked container.
		return true;
	}

	/** Whether {@code player} may open the container at {@code pos}. */
	private static boolean mayOpen(Player player, BlockPos pos) {
		UUID owner = lockedBy(player.level(), pos);
		// A double chest is locked if either half is.
		if (owner == null) {
			owner = otherHalf(player.level(), pos);
		}
		return owner == null || Claims.allowed(player.level(), owner, player);
	}

	/**
	 * The owner of the lock on the other half if {@code pos} is one half of a
	 * double chest, or {@code null}.
	 */
	private static @Nullable UUID otherHalf(Level level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		// Only chest blocks carry the TYPE property, so the block is checked before the property
		// is read. A single chest has no other half.
		if (!(state.getBlock() instanceof ChestBlock) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) {
			return null;
		}
		// Only one hop is made: this reads the neighbour's own lock and never follows on from
		// there.
		return lockedBy(level, pos.relative(ChestBlock.getConnectedDirection(state)));
	}

	private static void refuse(Player player, BlockPos pos) {
		if (player instanceof ServerPlayer sp) {
			BlockEntity be = player.level().getBlockEntity(pos);
			String owner = be == null ? "?" : be.getPersistentData().getString(OWNER_NAME);
			Chat.actionBar(sp, Component.translatable("coworld.locks.locked", owner).withStyle(ChatFormatting.RED));
			sp.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.BLOCKS, 1.0F, 1.0F);
		}
	}

	/** Stamp ownership the moment a container is placed. */
	@SubscribeEvent(priority = EventPriority.LOW)
	public static void onPlace(BlockEvent.EntityPlaceEvent event) {
		// The event level is only a level accessor, so stamping and checks run only when it is a
		// real Level and the parameter is on.
		if (!(event.getEntity() instanceof ServerPlayer sp) || !(event.getLevel() instanceof Level level)
			|| !WorldParams.isActive(level, Parameters.LOCKED_CHESTS)) {
			return;
		}
		BlockPos pos = event.getPos();
		BlockState placed = event.getPlacedBlock();
		// Placing a chest against someone else's locked chest would turn it
		// into a double chest both of them can open.
		UUID other = otherHalf(level, pos);
		// A half its owner toggled open still belongs to that owner, so the new half may not lock
		// them out of it.
		BlockEntity half = placed.getBlock() instanceof ChestBlock && placed.getValue(ChestBlock.TYPE) != ChestType.SINGLE
			? level.getBlockEntity(pos.relative(ChestBlock.getConnectedDirection(placed))) : null;
		if (other == null && half != null && half.getPersistentData().hasUUID(OWNER)) {
			other = half.getPersistentData().getUUID(OWNER);
		}
		if (other != null && !Claims.allowed(level, other, sp)) {
			// The refusal points at the existing half, so the message names that chest's owner.
			refuse(sp, pos.relative(ChestBlock.getConnectedDirection(placed)));
			event.setCanceled(true);
			return;
		}
		// A hopper may not be placed below or facing into a locked container
		// the placer isn't allowed at.
		if (placed.getBlock() instanceof HopperBlock) {
			// The block above is where the hopper pulls from, and FACING is where it pushes into.
			// Both must be open to the placer.
			for (BlockPos target : new BlockPos[] { pos.above(), pos.relative(placed.getValue(HopperBlock.FACING)) }) {
				UUID owner = lockedBy(level, target);
				if (owner != null && !Claims.allowed(level, owner, sp)) {
					refuse(sp, target);
					event.setCanceled(true);
					return;
				}
			}
		}
		// Ownership is stamped only after every refusal check, so a cancelled placement leaves no
		// tag.
		BlockEntity be = level.getBlockEntity(pos);
		if (be instanceof Container) {
			be.getPersistentData().putUUID(OWNER, sp.getUUID());
			// The name is stored so a refusal can show it without looking the owner up.
			be.getPersistentData().putString(OWNER_NAME, sp.getScoreboardName());
			be.setChanged();
		}
	}

	/**
	 * High priority lets the refusal run before handlers at normal priority.
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onUse(PlayerInteractEvent.RightClickBlock event) {
		if (event.getLevel().isClientSide()) {
			return;
		}
		if (event.getHand() != InteractionHand.MAIN_HAND && event.getHand() != InteractionHand.OFF_HAND) {
			return;
		}
		Player player = event.getEntity();
		BlockPos pos = event.getPos();
		BlockEntity be = event.getLevel().getBlockEntity(pos);
		// A block entity without an owner tag is left to vanilla handling, unless it is the other
		// half of a locked double chest.
		if (be == null || !WorldParams.isActive(event.getLevel(), Parameters.LOCKED_CHESTS)) {
			return;
		}
		if (!be.getPersistentData().hasUUID(OWNER)) {
			if (!mayOpen(player, pos)) {
				refuse(player, pos.relative(ChestBlock.getConnectedDirection(be.getBlockState())));
				event.setCanceled(true);
			}
			return;
		}
		CompoundTag tag = be.getPersistentData();

		// Relock/unlock: shift + right click by the owner, empty main hand.
		if (player.isShiftKeyDown() && player.getMainHandItem().isEmpty()
			&& event.getHand() == InteractionHand.MAIN_HAND
			&& tag.getUUID(OWNER).equals(player.getUUID())) {
			// The first toggle opens the lock, because a missing flag reads as locked.
			boolean nowOpen = !tag.getBoolean(OPEN);
			tag.putBoolean(OPEN, nowOpen);
			be.setChanged();
			if (player instanceof ServerPlayer sp) {
				Chat.actionBar(sp, Component.translatable(nowOpen ? "coworld.locks.unlocked" : "coworld.locks.relocked")
					.withStyle(nowOpen ? ChatFormatting.YELLOW : ChatFormatting.GREEN));
				sp.playNotifySound(nowOpen ? SoundEvents.IRON_TRAPDOOR_OPEN : SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 1.0F, 1.3F);
			}
			// The event is cancelled so that the toggle click does not also open the container.
			event.setCanceled(true);
			return;
		}

		if (!mayOpen(player, pos)) {
			refuse(player, pos);
			event.setCanceled(true);
			return;
		}
		// On a normal open the owner is told whether the lock is on; shift-clicks stay silent.
		if (tag.getUUID(OWNER).equals(player.getUUID()) && player instanceof ServerPlayer sp && !player.isShiftKeyDown()) {
			Chat.actionBar(sp, Component.translatable(tag.getBoolean(OPEN) ? "coworld.locks.yours_open" : "coworld.locks.yours")
				.withStyle(ChatFormatting.GRAY));
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onBreak(BlockEvent.BreakEvent event) {
		// Breaking follows the same rule as opening, so either half of a locked double chest is
		// protected.
		if (!mayOpen(event.getPlayer(), event.getPos())) {
			refuse(event.getPlayer(), event.getPos());
			event.setCanceled(true);
		}
	}

	/** Locked containers are kept out of explosions. */
	@SubscribeEvent
	public static void onExplosion(ExplosionEvent.Detonate event) {
		if (!WorldParams.isActive(event.getLevel(), Parameters.LOCKED_CHESTS)) {
			return;
		}
		// Only positions whose own block entity holds a lock are spared; other blocks still break.
		event.getAffectedBlocks().removeIf(pos -> lockedBy(event.getLevel(), pos) != null);
	}
}
