/*
 * Adds three optional perks to co-worlds, each running only while its world parameter is active:
 * shared experience, a stronger wandering trader and periodic chest loot refills. Shared XP and
 * the trader react to game events directly. Loot refill works in two steps that share a list kept
 * in the group's custom level data: opening a chest that still has a loot table records it, and
 * tickWorld later gives recorded chests a loot table again after the configured number of in-game
 * days.
 */
package com.belrovio.coworld.content.economy;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

/**
 * Small per-world perks: Loot Refill, Shared XP and a better Wandering Trader.
 */
@EventBusSubscriber(modid = "coworld")
public final class WorldPerks {

	/**
	 * Key of the ListTag in the group's custom data; each entry holds "Dimension", "Pos" and
	 * "Table" for one recorded chest.
	 */
	private static final String LOOT_CHESTS = "LootChests";

	private WorldPerks() {}

	// --- Shared XP -----------------------------------------------------------------------------

	@SubscribeEvent
	public static void onPickupXp(PlayerXpEvent.PickupXp event) {
		// Spectators and players below the minimum are left to the normal pickup below.
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (!WorldParams.isActive(player.level(), Parameters.SHARED_XP)) return;

		List<ServerPlayer> everyone = new ArrayList<>();
		Chat.forWorld(player.level(), p -> {
			if (!p.isSpectator()) everyone.add(p);
		});
		// With fewer than two eligible players the event is not cancelled, so the picker receives
		// the orb in the normal way.
		if (everyone.size() < 2) return;

		ExperienceOrb orb = event.getOrb();
		// Each player gets the orb value divided by the head count, at least 1: a 7-point orb
		// among 3 players gives 2 each and the remainder is dropped, while a 1-point orb still
		// gives 1 to each.
		int share = Math.max(1, orb.getValue() / everyone.size());
		for (ServerPlayer p : everyone) p.giveExperiencePoints(share);
		// Sets the usual short pickup cooldown, and the orb is discarded and the event cancelled
		// so the orb is not also collected as normal.
		player.takeXpDelay = 2;
		orb.discard();
		event.setCanceled(true);
	}

	// --- Better Wandering Trader ---------------------------------------------------------------

	private static final int TRADER_DELAY = 6000;

	@SubscribeEvent
	public static void onJoin(EntityJoinLevelEvent event) {
		if (!(event.getEntity() instanceof WanderingTrader trader)
				|| !(event.getLevel() instanceof CoWorldLevel level)) return;
		// Traders restored from disk are skipped, so the extra offers are added only once, when
		// the trader first spawns.
		if (event.loadedFromDisk() || !WorldParams.isActive(level, Parameters.BETTER_TRADER)) return;

		WorldGroup group = CoWorldManager.groupOf(level);
		// Sets the group's next wandering trader spawn delay to TRADER_DELAY ticks (6000, five
		// in-game minutes).
		if (group != null) group.levelData().setWanderingTraderSpawnDelay(TRADER_DELAY);

		MerchantOffers offers = trader.getOffers();
		RandomSource random = level.random;
		// Each offer passes cost, result, max uses, merchant XP and price multiplier; the book is
		// enchanted at level 30 with the level's random source.
		offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 24),
				EnchantmentHelper.enchantItem(random, new ItemStack(Items.BOOK), 30, level.registryAccess(), Optional.empty()),
				2, 10, 0.05F));
		offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 32),
				EnchantmentHelper.enchantItem(random, new ItemStack(Items.DIAMOND_PICKAXE), 25, level.registryAccess(), Optional.empty()),
				1, 15, 0.05F));
		offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 18), new ItemStack(Items.GOLDEN_APPLE, 2), 3, 10, 0.05F));
		offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 40), new ItemStack(Items.TOTEM_OF_UNDYING), 1, 20, 0.05F));
		offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 12), new ItemStack(Items.ENDER_PEARL, 4), 4, 5, 0.05F));
		// The elytra offer appears on one trader in four, when nextInt(4) returns 0.
		if (random.nextInt(4) == 0) offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 64), new ItemStack(Items.ELYTRA), 1, 30, 0.05F));
	}

	// --- Loot Refill ---------------------------------------------------------------------------

	/** Remember loot chests a player opens so the world tick can restore their loot table later. */
	@SubscribeEvent
	public static void onOpen(PlayerInteractEvent.RightClickBlock event) {
		if (!(event.getLevel() instanceof CoWorldLevel level)) return;
		if (!WorldParams.isActive(level, Parameters.LOOT_REFILL)) return;
		// Only a container whose loot table is still set, meaning its loot has not been generated
		// yet, gets recorded.
		if (!(level.getBlockEntity(event.getPos()) instanceof RandomizableContainerBlockEntity chest)) return;
		if (chest.getLootTable() == null) return;

		WorldGroup group = CoWorldManager.groupOf(level);
		if (group == null) return;
		// The same block position in another dimension counts as a different chest, so duplicates
		// are matched on dimension and position together.
		ListTag chests = group.levelData().custom().getList(LOOT_CHESTS, Tag.TAG_COMPOUND);
		String dimension = level.dimension().location().toString();
		for (Tag known : chests) {
			CompoundTag entry = (CompoundTag) known;
			if (entry.getString("Dimension").equals(dimension)
					&& NbtUtils.readBlockPos(entry, "Pos").map(event.getPos()::equals).orElse(false)) return;
		}
		// New chests are ignored once 4096 are recorded, which keeps the saved list bounded.
		if (chests.size() >= 4096) return;

		CompoundTag entry = new CompoundTag();
		entry.putString("Dimension", dimension);
		entry.put("Pos", NbtUtils.writeBlockPos(event.getPos()));
		entry.putString("Table", chest.getLootTable().location().toString());
		chests.add(entry);
		// The list is put back because getList returns a new list that is not stored in the tag
		// when the key is missing.
		group.levelData().custom().put(LOOT_CHESTS, chests);
	}

	/**
	 * Called with a world group, presumably once per tick; it does work only when the configured
	 * number of in-game days (24000 ticks each) has passed since the last refill.
	 */
	public static void tickWorld(WorldGroup group) {
		CompoundTag custom = group.levelData().custom();
		if (!group.params().isActive(Parameters.LOOT_REFILL)) return;
		long day = group.levelData().getGameTime() / 24000L;
		// The first call only records the current day, so the first refill waits a full interval
		// instead of firing at once.
		if (!custom.contains("LastLootRefill")) {
			custom.putLong("LastLootRefill", day);
			return;
		}
		// The parameter's value is the interval in days: with last refill on day 10 and value 3,
		// nothing happens until day 13.
		if (day - custom.getLong("LastLootRefill") < group.params().value(Parameters.LOOT_REFILL)) return;
		custom.putLong("LastLootRefill", day);

		int refilled = 0;
		for (Tag known : custom.getList(LOOT_CHESTS, Tag.TAG_COMPOUND)) {
			CompoundTag entry = (CompoundTag) known;
			ResourceLocation dimension = ResourceLocation.tryParse(entry.getString("Dimension"));
			ResourceLocation table = ResourceLocation.tryParse(entry.getString("Table"));
			BlockPos pos = NbtUtils.readBlockPos(entry, "Pos").orElse(null);
			ServerLevel level = dimension == null ? null
					: group.overworld().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
			// Entries whose dimension, table or position cannot be read, or whose chest is not
			// loaded, are skipped but stay in the list for the next refill.
			if (level == null || table == null || pos == null || !level.isLoaded(pos)) continue;
			if (!(level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity chest)) continue;
			// A chest that still has its table has not been looted since the last refill, so it is
			// left alone and not counted.
			if (chest.getLootTable() != null) continue; // loot not generated yet
			// Sets the loot table again with a fresh seed, so the chest generates new loot the
			// next time it is opened.
			chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, table), level.random.nextLong());
			chest.setChanged();
			refilled++;
		}
		if (refilled > 0) {
			Chat.broadcast(group, Component.translatable("coworld.loot_refill.done", refilled).withStyle(net.minecraft.ChatFormatting.GOLD));
		}
	}
}
