/*
 * Keeps each player's coin balance in the tag returned by PlayerWorldData and makes change the one
 * place a balance is written: it refuses results below zero, stores the new value, sends the
 * client an EconomyPayload with the total and the delta, and refreshes leaderboard and achievement
 * state. Coins reach players through credit, which holds amounts for absent players in the world
 * group's level data until a login or world entry pays them out, and through earn, which scales a
 * base reward by the world's income rates. Kill and ore-break events feed earn, and ore placements
 * are marked so mining a placed ore pays nothing. The balance, money, withdraw, pay and eco
 * commands read or move balances through the same methods.
 */
package com.belrovio.coworld.content.economy;

import com.belrovio.coworld.api.PlayerChangeWorldEvent;
import com.belrovio.coworld.content.CoWorldContent;
import com.belrovio.coworld.content.EliteMobs;
import com.belrovio.coworld.content.MiniBosses;
import com.belrovio.coworld.net.EconomyPayload;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParameter;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.PlayerWorldData;
import com.belrovio.coworld.world.WorldGroup;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Persisted, server-authoritative balances, synced to the client as an {@link EconomyPayload}.
 * All mutation goes through {@link #change}; pay/withdraw commands and earn-sources build on it.
 * Gated by the {@link Parameters#CURRENCY} rule.
 */
@EventBusSubscriber(modid = "coworld")
public final class Economy {

    private Economy() {}

    /**
     * Key of the balance inside the tag returned by PlayerWorldData.get.
     */
    private static final String COINS = "Coins";

    /** Credits owed to players who were offline or in another world when they earned them. */
    private static final String PENDING = "PendingCoins";

    /** Whether the world uses the coin economy at all. Per-source rates are in {@link #incomeRate}. */
    public static boolean enabled(Level level) {
        return WorldParams.isActive(level, Parameters.CURRENCY);
    }

    /**
     * A player with no stored balance reads as 0, because getLong on a missing key returns 0.
     */
    public static long balance(ServerPlayer player) {
        return PlayerWorldData.get(player).getLong(COINS);
    }

    /** Adds {@code amount} (negative to spend). Returns false if it would go below zero. */
    public static boolean change(ServerPlayer player, long amount) {
        // Example: balance 10 with amount -15 gives next -5, so nothing is written or sent and the
        // caller gets false; amount -10 leaves exactly 0, which is allowed.
        long next = balance(player) + amount;
        if (next < 0) return false;
        PlayerWorldData.get(player).putLong(COINS, next);
        // The payload carries both the new total and the delta, so the client learns the change as
        // well as the result.
        PacketDistributor.sendToPlayer(player, new EconomyPayload(next, amount));
        // Keep the leaderboard's cached balance current.
        Leaderboards.touch(player);
        Achievements.onBalance(player, next);
        return true;
    }

    /**
     * Pays an amount to a player: someone online in this world is credited directly, anyone else
     * has it held until they next log in or enter a world of this group.
     */
    public static void credit(WorldGroup group, UUID playerId, long amount) {
        // getPlayer returns null for someone not online on this server.
        ServerPlayer player = group.overworld().getServer().getPlayerList().getPlayer(playerId);
        // Being online is not enough: the player's current world id must equal the group's id,
        // otherwise the amount goes to the pending tag below.
        if (player != null && CoWorldManager.worldIdOf(player.level()).equals(group.id())) {
            change(player, amount);
            return;
        }
        // getCompound yields a fresh empty tag when PENDING is absent, so the tag is put back
        // after the update; amounts for one player add up, e.g. 5 and then 7 leave 12 owed.
        CompoundTag pending = group.levelData().custom().getCompound(PENDING);
        pending.putLong(playerId.toString(), pending.getLong(playerId.toString()) + amount);
        group.levelData().custom().put(PENDING, pending);
    }

    /**
     * Digits are grouped with Locale.ROOT so the text does not depend on the server locale, then
     * each comma is swapped for a separator character before the text goes into the coworld.coins
     * translation; e.g. 1234567 is grouped as 1, 234 and 567 joined by that character.
     */
    public static MutableComponent format(long amount) {
        return Component.translatable("coworld.coins",
                String.format(Locale.ROOT, "%,d", amount).replace(',', '\u202f')).withStyle(ChatFormatting.GOLD);
    }

    /** Pays out anything owed while the player was away. */
    private static void payPending(ServerPlayer player) {
        // Pending amounts are kept per group, so only what is owed in the group the player is now
        // in is paid; outside any group nothing happens.
        WorldGroup group = CoWorldManager.groupOf(player.level());
        if (group == null) return;
        CompoundTag pending = group.levelData().custom().getCompound(PENDING);
        String key = player.getUUID().toString();
        // The check is on the key, not the amount, so a stored entry is cleared and announced even
        // when it sums to zero.
        if (!pending.contains(key)) return;
        long amount = pending.getLong(key);
        // The key is removed before crediting so the amount is paid once; the removal acts on the
        // stored tag, because getCompound returns the existing tag when the key is present.
        pending.remove(key);
        change(player, amount);
        Chat.info(player, Component.translatable("coworld.coins.while_away", format(amount)));
    }

    /** Sends the balance, or -1 where the economy is off. */
    public static void syncTo(ServerPlayer player) {
        // -1 marks the economy as off because change never stores a negative balance; the delta is
        // 0 since nothing changed.
        PacketDistributor.sendToPlayer(player, new EconomyPayload(
                enabled(player.level()) ? balance(player) : -1L, 0));
    }

    @SubscribeEvent
    public static void onWorldChange(PlayerChangeWorldEvent event) {
        // Pending coins are paid before syncing, so the balance sent next already includes them.
        payPending(event.getEntity());
        syncTo(event.getEntity());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players have balances; login uses the same pay-then-sync order as a
        // world change.
        if (event.getEntity() instanceof ServerPlayer player) {
            payPending(player);
            syncTo(player);
        }
    }

    /**
     * Command error naming the rule, raised when a currency command runs in a world without the
     * economy.
     */
    private static final DynamicCommandExceptionType NOT_HERE =
            new DynamicCommandExceptionType(name -> Component.translatable("coworld.rule.not_enabled", name));

    // --- Earn sources -------------------------------------------------------

    /**
     * The income channels. Each earn site names its source, and the world's per-source rate
     * scales what it pays.
     */
    public enum Source {
        COMBAT, MINING, QUESTS, GAMES, SELLING;

        /** The per-source income parameter that scales this channel. */
        WorldParameter parameter() {
            // A switch expression over the enum must cover every constant, so a new Source without
            // a case here does not compile.
            return switch (this) {
                case COMBAT -> Parameters.INCOME_COMBAT;
                case MINING -> Parameters.INCOME_MINING;
                case QUESTS -> Parameters.INCOME_QUESTS;
                case GAMES -> Parameters.INCOME_GAMES;
                case SELLING -> Parameters.INCOME_SELLING;
            };
        }
    }

    /**
     * The per-world multiplier for a source: zero without the economy or with game income off,
     * otherwise the source's parameter as a percentage when active, else 1.
     */
    public static double incomeRate(Level level, Source source) {
        // NO_GAME_INCOME zeroes every channel at once, whatever each source's own rate is.
        if (!enabled(level) || WorldParams.isActive(level, Parameters.NO_GAME_INCOME)) return 0;
        double rate = 1.0;
        if (WorldParams.isActive(level, source.parameter())) {
            // Example: an active mining parameter with value 150 gives rate 1.5, value 0 gives 0
            // and so turns the channel off, and an inactive parameter leaves 1.0.
            rate *= WorldParams.value(level, source.parameter()) / 100.0;
        }
        return rate;
    }

    /**
     * Credits a base coin amount times the world's rate for the source; the fractional remainder
     * rolls for its extra coin. Returns the coins paid.
     */
    public static long earn(ServerPlayer player, double base, Source source) {
        // Example: base 2.5 at rate 1.0 pays 2 coins plus a third with probability 0.5, so on
        // average the payout matches the unrounded amount; at rate 0 the amount is 0 and nothing
        // is paid.
        double amount = base * incomeRate(player.level(), source);
        long whole = (long) Math.floor(amount);
        if (player.getRandom().nextDouble() < amount - whole) whole++;
        // change is skipped for zero so no payload or leaderboard refresh is sent when nothing is
        // earned.
        if (whole > 0) change(player, whole);
        return whole;
    }

    /** Mobs pay for the kill, scaled by their max health. */
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Only hostile mobs pay, and only when the damage source's entity is a server player in a
        // world with the economy on.
        if (!(victim instanceof Enemy)) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer player) || !enabled(player.level())) return;
        // Example: max health 20 gives 2.5 base coins; any mob with 8 or less max health is raised
        // to the floor of 1.
        double reward = Math.max(1.0, victim.getMaxHealth() / 8.0);
        // A mini-boss pays a flat 150 whatever its health; otherwise an elite affix quadruples the
        // health-based value, e.g. an elite with 20 max health gives 10.
        if (MiniBosses.kindOf(victim).isPresent()) {
            reward = 150;
        } else if (EliteMobs.affixOf(victim).isPresent()) {
            reward *= 4;
        }
        earn(player, reward, Source.COMBAT);
    }

    /** Coins paid for mining each ore. */
    private static final Map<Block, Integer> ORE_VALUES = new HashMap<>();
    /** Ores placed by players, kept in each level's saved data, so recycling them yields nothing after a restart too. */
    private static Set<BlockPos> placedOres(ServerLevel level) {
        // computeIfAbsent loads the saved set on first use in a level or creates an empty one; the
        // set returned is the one that gets saved, so adds and removes on it are persisted.
        return level.getDataStorage().computeIfAbsent(PlacedOres.FACTORY, "coworld_placed_ores").positions;
    }

    /**
     * Stores the marked positions as packed longs under Positions.
     */
    private static final class PlacedOres extends SavedData {
        static final SavedData.Factory<PlacedOres> FACTORY = new SavedData.Factory<>(PlacedOres::new, PlacedOres::load, null);
        final Set<BlockPos> positions = new HashSet<>();

        private static PlacedOres load(CompoundTag tag, HolderLookup.Provider registries) {
            PlacedOres data = new PlacedOres();
            // BlockPos.of unpacks the long that asLong produced in save, so each position
            // round-trips.
            for (long pos : tag.getLongArray("Positions")) data.positions.add(BlockPos.of(pos));
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putLongArray("Positions", positions.stream().mapToLong(BlockPos::asLong).toArray());
            return tag;
        }

        @Override
        public boolean isDirty() {
            // Always dirty, as the set is changed in place.
            return true;
        }
    }

    static {
        // Base amounts by tier: 1 for the common ores, 2 for iron, lapis and nether gold, 4 for
        // gold, 12 for emerald, 15 for diamond and 30 for ancient debris.
        for (Block b : new Block[]{Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE, Blocks.COPPER_ORE,
                Blocks.DEEPSLATE_COPPER_ORE, Blocks.NETHER_QUARTZ_ORE, Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE}) {
            ORE_VALUES.put(b, 1);
        }
        for (Block b : new Block[]{Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE, Blocks.LAPIS_ORE,
                Blocks.DEEPSLATE_LAPIS_ORE, Blocks.NETHER_GOLD_ORE}) {
            ORE_VALUES.put(b, 2);
        }
        ORE_VALUES.put(Blocks.GOLD_ORE, 4);
        ORE_VALUES.put(Blocks.DEEPSLATE_GOLD_ORE, 4);
        ORE_VALUES.put(Blocks.EMERALD_ORE, 12);
        ORE_VALUES.put(Blocks.DEEPSLATE_EMERALD_ORE, 12);
        ORE_VALUES.put(Blocks.DIAMOND_ORE, 15);
        ORE_VALUES.put(Blocks.DEEPSLATE_DIAMOND_ORE, 15);
        ORE_VALUES.put(Blocks.ANCIENT_DEBRIS, 30);
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only blocks that pay are marked, so the saved set grows only with placed ores.
        if (ORE_VALUES.containsKey(event.getPlacedBlock().getBlock())) {
            // Each level keeps its own marks, so equal coordinates in different dimensions stay apart.
            // immutable() keeps a reused mutable position from changing a stored set entry.
            placedOres(level).add(event.getPos().immutable());
        }
    }

    /** A tool-appropriate, non-silk-touch break of a naturally generated ore pays its value. */
    @SubscribeEvent
    public static void onMine(BlockEvent.BreakEvent event) {
        // Both the breaker and the level must be server-side, since the placement marks live in
        // ServerLevel saved data.
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;
        if (!enabled(level)) return;
        BlockState state = event.getState();
        Integer value = ORE_VALUES.get(state.getBlock());
        // Creative breaks and breaks with a tool that would not drop the ore pay nothing.
        if (value == null || player.isCreative() || !player.hasCorrectToolForDrops(state)) return;
        // remove returns true only for a marked position, so this one call both skips payment for
        // a placed ore and drops its mark.
        if (placedOres(level).remove(event.getPos())) return;
        // Silk Touch is resolved from the level's enchantment registry and its level read from the
        // main-hand item; any level above zero means no coins.
        if (EnchantmentHelper.getItemEnchantmentLevel(
                level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH),
                player.getMainHandItem()) > 0) return;
        // The ore's table value is the base that the MINING rate scales, e.g. a diamond at rate
        // 0.5 is 7.5 and pays 7 or 8 coins.
        earn(player, value, Source.MINING);
    }

    // --- Player commands ----------------------------------------------------

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // balance and money are two names for the same handler.
        dispatcher.register(Commands.literal("balance").executes(ctx -> showBalance(ctx)));
        dispatcher.register(Commands.literal("money").executes(ctx -> showBalance(ctx)));

        // The argument range is 1 to 2304, which is 36 stacks of 64.
        dispatcher.register(Commands.literal("withdraw")
                .then(Commands.argument("amount", IntegerArgumentType.integer(1, 9 * 256))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // Same guard as requireCurrency, written inline.
                            if (!enabled(player.level())) throw NOT_HERE.create(Parameters.CURRENCY.displayName());
                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                            // The balance is debited before any item is made; a failed debit
                            // reports the current balance and returns 0 without giving coins.
                            if (!change(player, -amount)) {
                                Chat.error(player, Component.translatable("coworld.withdraw.too_poor", format(balance(player))));
                                return 0;
                            }
                            // Example: 150 coins gives stacks of 64, 64 and 22.
                            for (int left = amount; left > 0; left -= 64) {
                                ItemStack coins = new ItemStack(CoWorldContent.ECU_COIN.get(), Math.min(64, left));
                                // A stack the inventory cannot take is dropped at the player
                                // instead.
                                if (!player.getInventory().add(coins)) player.drop(coins, false);
                            }
                            player.playNotifySound(SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 0.8f, 1.4f);
                            Chat.info(player, Component.translatable("coworld.withdraw.done", format(amount)));
                            return 1;
                        })));

        // The amount must be at least 1, with no upper bound other than the int range.
        dispatcher.register(Commands.literal("pay")
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                .executes(Economy::pay))));

        // Operator-only correction/grant tool. Negative grants are clamped to the existing balance.
        dispatcher.register(Commands.literal("eco").requires(src -> src.hasPermission(2))
                .then(Commands.literal("give")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("amount", IntegerArgumentType.integer()).executes(ctx -> {
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    // Example: balance 30 with amount -100 gives max(-30, -100) =
                                    // -30, leaving exactly 0, so change cannot fail here; a
                                    // positive amount passes through unchanged.
                                    change(target, Math.max(-balance(target), IntegerArgumentType.getInteger(ctx, "amount")));
                                    // The true flag also broadcasts the result to other operators.
                                    ctx.getSource().sendSuccess(() -> Component.literal(target.getScoreboardName() + ": ")
                                            .append(format(balance(target))), true);
                                    return 1;
                                })))));
    }

    /**
     * Shared guard for balance and pay: non-player sources fail in getPlayerOrException, and
     * worlds without the economy raise NOT_HERE.
     */
    private static ServerPlayer requireCurrency(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        if (!enabled(player.level())) throw NOT_HERE.create(Parameters.CURRENCY.displayName());
        return player;
    }

    private static int showBalance(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = requireCurrency(ctx);
        Chat.info(player, Component.translatable("coworld.coins.balance", format(balance(player))));
        // A command result is an int, so balances above Integer.MAX_VALUE are reported as that
        // maximum.
        return (int) Math.min(Integer.MAX_VALUE, balance(player));
    }

    private static int pay(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = requireCurrency(ctx);
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        // Paying oneself and paying someone in another world id are both turned away with the same
        // other-world message.
        if (target == player || !CoWorldManager.worldIdOf(target.level()).equals(CoWorldManager.worldIdOf(player.level()))) {
            Chat.error(player, Component.translatable("coworld.tpa.other_world", target.getDisplayName()));
            return 0;
        }
        // The payer is debited first and the target is credited only if that succeeds, so a short
        // balance moves no coins.
        if (!change(player, -amount)) {
            Chat.error(player, Component.translatable("coworld.coins.not_enough", format(balance(player))));
            return 0;
        }
        // Crediting cannot fail here, because a balance of 0 or more plus an amount of at least 1
        // stays positive.
        change(target, amount);
        Chat.info(player, Component.translatable("coworld.coins.paid", format(amount), target.getDisplayName()));
        Chat.info(target, Component.translatable("coworld.coins.received", format(amount), player.getDisplayName()));
        target.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.8f, 1.6f);
        return 1;
    }
}
