/*
 * Applies the UHC optional scenarios: NeoForge event handlers react to crafting, item use, block
 * breaking, block drops and player damage, and static helpers are called from the game for
 * Fireless damage checks, death drops, time bombs and backpacks. Every event handler first
 * resolves the level's UhcGame and does nothing unless the relevant scenario is active. The only
 * shared state is the BACKPACKS cache, keyed by world group id and then team, which mirrors a
 * "Backpacks" compound in the group's level data. resetBackpacks clears the cache and the saved
 * tag together.
 */
package com.belrovio.coworld.game.uhc;

import com.belrovio.coworld.game.Build;
import com.belrovio.coworld.game.GamePlayers;
import com.belrovio.coworld.game.Games;
import com.belrovio.coworld.game.TeamColor;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.util.Tasks;
import com.belrovio.coworld.world.CoWorldManager;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * The optional-scenario rules: each one hooks into world/combat events and
 * checks the active {@link UhcGame}'s scenario set.
 */
@EventBusSubscriber(modid = "coworld")
public final class UhcScenarios {

	/**
	 * Countdown length of a time bomb; the repeating task lowers it once every 20 game ticks.
	 */
	private static final int TIME_BOMB_SECONDS = 30;
	/**
	 * Outer key is the game group's id, inner map holds one shared container per team; entries
	 * stay until resetBackpacks removes that world.
	 */
	private static final Map<String, Map<TeamColor, SimpleContainer>> BACKPACKS = new HashMap<>();

	private UhcScenarios() {
	}

	@Nullable
	private static UhcGame game(Level level) {
		// Yields null when the level has no game or its game is not a UHC game.
		return Games.of(level) instanceof UhcGame uhc ? uhc : null;
	}

	/**
	 * False outside a UHC game, so handlers that use it do nothing in other levels.
	 */
	private static boolean on(Level level, Scenario scenario) {
		UhcGame game = game(level);
		return game != null && game.has(scenario);
	}

	/** Whether {@code game} blocks damage from {@code source} (Fireless). */
	static boolean blocks(UhcGame game, ServerPlayer target, DamageSource source) {
		// The target is not consulted; only an active Fireless scenario plus a fire-tagged source
		// blocks damage.
		return game.has(Scenario.FIRELESS) && source.is(DamageTypeTags.IS_FIRE);
	}

	// Hasty Boys — crafted tools come enchanted for speed.

	@SubscribeEvent
	public static void onCrafted(PlayerEvent.ItemCraftedEvent event) {
		ItemStack stack = event.getCrafting();
		// Only digger tools crafted by a server-side player while Hasty Boys is on are changed;
		// the crafted stack itself receives Efficiency 3 and Unbreaking 3.
		if (event.getEntity() instanceof ServerPlayer player
				&& on(player.level(), Scenario.HASTEY_BOYS) && stack.getItem() instanceof DiggerItem) {
			GamePlayers.enchanted(player.serverLevel(), stack,
					Enchantments.EFFICIENCY, 3, Enchantments.UNBREAKING, 3);
		}
	}

	// Bowless / Rodless.

	@SubscribeEvent
	public static void onUse(PlayerInteractEvent.RightClickItem event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		Item item = event.getItemStack().getItem();
		// Stays null unless a scenario applies; bows and crossbows both fall under Bowless.
		Scenario banned = null;
		if ((item instanceof BowItem || item instanceof CrossbowItem)
				&& on(player.level(), Scenario.BOWLESS)) {
			banned = Scenario.BOWLESS;
		} else if (item instanceof FishingRodItem && on(player.level(), Scenario.RODLESS)) {
			banned = Scenario.RODLESS;
		}
		if (banned != null) {
			// Cancelling stops the item use, and the action bar names the scenario that forbids
			// it.
			event.setCanceled(true);
			Chat.actionBar(player, Component.translatable("coworld.uhc.banned", banned.displayName())
					.withStyle(ChatFormatting.RED));
		}
	}

	// Blood Diamonds — mining a diamond ore hurts.

	@SubscribeEvent
	public static void onBreak(BlockEvent.BreakEvent event) {
		// Any diamond-tagged ore counts; creative players are exempt, and the 1.0 magic damage is
		// half a heart.
		if (event.getPlayer() instanceof ServerPlayer player
				&& event.getState().is(Tags.Blocks.ORES_DIAMOND)
				&& on(player.level(), Scenario.BLOOD_DIAMONDS) && !player.isCreative()) {
			player.hurt(player.damageSources().magic(), 1.0F);
			player.playNotifySound(SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 0.8F, 0.8F);
		}
	}

	// Diamondless / Goldless / Doubled Ores — drop control on block break.

	@SubscribeEvent
	public static void onDrops(BlockDropsEvent event) {
		UhcGame game = game(event.getLevel());
		// Only blocks broken by a player are touched; breaks with any other breaker keep their
		// normal drops.
		if (game == null || !(event.getBreaker() instanceof ServerPlayer)) {
			return;
		}
		BlockState state = event.getState();
		// Removal is checked first and returns, so a diamond ore under both Diamondless and Double
		// Ores drops nothing.
		if ((game.has(Scenario.DIAMONDLESS) && state.is(Tags.Blocks.ORES_DIAMOND))
				|| (game.has(Scenario.GOLDLESS) && state.is(Tags.Blocks.ORES_GOLD))) {
			event.getDrops().clear();
			return;
		}
		if (game.has(Scenario.DOUBLE_ORES) && state.is(Tags.Blocks.ORES)) {
			for (ItemEntity drop : event.getDrops()) {
				// The stack is copied, doubled and set back, capped at the item's stack limit: 3
				// raw gold becomes 6, while 40 would become 80 and is cut to 64.
				ItemStack stack = drop.getItem().copy();
				stack.setCount(Math.min(stack.getMaxStackSize(), stack.getCount() * 2));
				drop.setItem(stack);
			}
		}
	}

	/** Diamondless/Goldless victims drop a diamond / gold ingots where they die. */
	static void onDeath(UhcGame game, ServerPlayer player, @Nullable ServerPlayer killer) {
		ServerLevel level = player.serverLevel();
		// Both drops spawn half a block above the victim's feet, and both appear when both
		// scenarios are active.
		if (game.has(Scenario.DIAMONDLESS)) {
			level.addFreshEntity(new ItemEntity(level, player.getX(), player.getY() + 0.5,
					player.getZ(), new ItemStack(Items.DIAMOND)));
		}
		if (game.has(Scenario.GOLDLESS)) {
			level.addFreshEntity(new ItemEntity(level, player.getX(), player.getY() + 0.5,
					player.getZ(), new ItemStack(Items.GOLD_INGOT, 8)));
		}
	}

	// Timebombs — the inventory goes into a double chest that explodes after
	// TIME_BOMB_SECONDS; without room for the chest everything is dropped.

	static void timeBomb(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		BlockPos pos = player.blockPosition();
		// The second chest goes one block to the player's right, clockwise from the direction they
		// face.
		Direction side = player.getDirection().getClockWise();
		BlockPos left = pos.relative(side);
		// Both spots must be replaceable; otherwise the whole inventory is dropped and no chest or
		// countdown is made.
		if (!level.getBlockState(pos).canBeReplaced() || !level.getBlockState(left).canBeReplaced()) {
			player.getInventory().dropAll();
			return;
		}

		// Counter-clockwise of the right-hand side is the player's own facing; the LEFT/RIGHT
		// halves at pos and left join into one double chest, and flag 3 updates neighbours and
		// clients.
		Direction facing = side.getCounterClockWise();
		level.setBlock(pos, Blocks.CHEST.defaultBlockState()
				.setValue(ChestBlock.FACING, facing).setValue(ChestBlock.TYPE, ChestType.LEFT), 3);
		level.setBlock(left, Blocks.CHEST.defaultBlockState()
				.setValue(ChestBlock.FACING, facing).setValue(ChestBlock.TYPE, ChestType.RIGHT), 3);

		// slot counts only non-empty stacks: the first 27 fill the chest at pos, the next 27 the
		// other half, and any beyond 54 are dropped above pos. For example, the 30th non-empty
		// stack has slot 29 and lands in slot 2 of the second chest.
		int slot = 0;
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.isEmpty()) {
				continue;
			}
			BlockPos target = slot < 27 ? pos : left;
			if (slot < 54 && level.getBlockEntity(target) instanceof ChestBlockEntity chest) {
				// Copies are stored because the inventory is cleared right after the loop.
				chest.setItem(slot % 27, stack.copy());
			} else {
				level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1,
						pos.getZ() + 0.5, stack.copy()));
			}
			slot++;
		}
		player.getInventory().clearContent();

		// Places the timer 1.4 blocks up, shifted half a block toward the second chest, so it
		// floats over the joint of the two halves.
		Vec3 hover = Vec3.atBottomCenterOf(pos).add(side.getStepX() * 0.5, 1.4, side.getStepZ() * 0.5);
		Display.TextDisplay timer = Build.text(level, hover.x, hover.y, hover.z, timer(TIME_BOMB_SECONDS), "time_bomb");
		// A one-element array lets the lambda decrement the count between runs.
		int[] remaining = {TIME_BOMB_SECONDS};
		Tasks.repeat(() -> {
			// Counting only on game ticks divisible by 20 gives one step per second, though the
			// first step may come in under a second.
			if (level.getGameTime() % 20L != 0L) {
				return true;
			}
			remaining[0]--;
			// Build.text may have produced no display, so each use of it is guarded.
			if (timer != null) {
				timer.setText(timer(remaining[0]));
			}
			// A tick sound plays at 3, 2 and 1 seconds left.
			if (remaining[0] <= 3 && remaining[0] > 0) {
				level.playSound(null, pos, SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.BLOCKS, 1.0F, 1.6F);
			}
			if (remaining[0] > 0) {
				return true;
			}
			if (timer != null) {
				timer.discard();
			}
			// At zero the timer and both chest halves are removed, then a power-4 explosion at the
			// first chest's centre breaks blocks; returning false ends the task.
			level.removeBlock(pos, false);
			level.removeBlock(left, false);
			level.explode(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 4.0F,
					Level.ExplosionInteraction.BLOCK);
			return false;
		});
	}

	/**
	 * A red bomb prefix followed by the translated countdown in bold gold.
	 */
	private static net.minecraft.network.chat.Component timer(int seconds) {
		return net.minecraft.network.chat.Component.literal("💣 ").withStyle(ChatFormatting.RED)
				.append(net.minecraft.network.chat.Component.translatable("coworld.uhc.time_bomb", seconds)
						.withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
	}

	// Switcharoo — a player hit by another player's arrow swaps places with
	// the shooter.

	@SubscribeEvent
	public static void onShot(LivingDamageEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer target)) {
			return;
		}
		// Only arrows whose owner is another player in the same level count, and the swap follows
		// damage that has already been applied.
		if (event.getSource().getDirectEntity() instanceof AbstractArrow
				&& event.getSource().getEntity() instanceof ServerPlayer shooter
				&& shooter != target && on(target.level(), Scenario.SWITCHEROO)
				&& shooter.level() == target.level()) {
			// Both positions and rotations are captured before either teleport, otherwise the
			// second teleport would send the target to the spot the shooter was just moved to.
			var shooterPos = shooter.position();
			float shooterYaw = shooter.getYRot();
			float shooterPitch = shooter.getXRot();
			var targetPos = target.position();
			float targetYaw = target.getYRot();
			float targetPitch = target.getXRot();
			shooter.teleportTo(target.serverLevel(), targetPos.x, targetPos.y, targetPos.z, targetYaw, targetPitch);
			target.teleportTo(shooter.serverLevel(), shooterPos.x, shooterPos.y, shooterPos.z, shooterYaw, shooterPitch);
			shooter.playNotifySound(SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.2F);
			target.playNotifySound(SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.2F);
		}
	}

	// Backpacks — shared per team, persisted in the world's game state.

	/** Opens {@code player}'s team backpack — the GUI every member shares. */
	public static void openBackpack(ServerPlayer player) {
		UhcGame game = game(player.level());
		// Players without a team get no menu and no message.
		if (game == null || !game.has(Scenario.BACKPACKS) || !game.isPlaying(player)) {
			Chat.error(player, Component.translatable("coworld.uhc.no_backpack"));
			return;
		}
		TeamColor color = game.teamOf(player);
		if (color == null) {
			return;
		}
		// The first open per team loads from saved data; later opens reuse the same container, so
		// teammates see each other's changes live.
		SimpleContainer container = BACKPACKS
				.computeIfAbsent(game.group().id(), id -> new EnumMap<>(TeamColor.class))
				.computeIfAbsent(color, team -> loadBackpack(game, player, team));
		player.openMenu(new SimpleMenuProvider(
				(id, inventory, viewer) -> ChestMenu.threeRows(id, inventory, container),
				Component.translatable("coworld.uhc.backpack", color.displayName())));
		player.playNotifySound(SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 1.0F, 1.0F);
	}

	private static SimpleContainer loadBackpack(UhcGame game, ServerPlayer player, TeamColor color) {
		// 27 slots match the three-row chest menu that displays it.
		SimpleContainer container = new SimpleContainer(27);
		RegistryAccess registries = player.registryAccess();
		CompoundTag saved = game.group().levelData().custom().getCompound("Backpacks");
		// 10 is the NBT compound tag type, the element type that createTag writes.
		container.fromTag(saved.getList(color.name(), 10), registries);
		// Every change re-reads the Backpacks compound, replaces this team's list and writes it
		// back, so the saved copy follows each edit.
		container.addListener(changed -> {
			CompoundTag all = game.group().levelData().custom().getCompound("Backpacks");
			all.put(color.name(), container.createTag(registries));
			game.group().levelData().custom().put("Backpacks", all);
		});
		return container;
	}

	static void resetBackpacks(String worldId) {
		// Clearing both the cache and the saved tag means the next open in that world starts
		// empty; nothing is saved when the world id has no group.
		BACKPACKS.remove(worldId);
		CoWorldManager.get(worldId).ifPresent(group -> group.levelData().custom().remove("Backpacks"));
	}
}
