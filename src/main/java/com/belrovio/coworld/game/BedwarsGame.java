/*
 * Runs a Bedwars round on top of RoundGame: prepare() advances the stored round counter and moves
 * the map centre, arenaReady() then builds the islands, shop villagers and generators once, and
 * begin() hands out beds and spawns the starters. During play, playing() drives respawn countdowns
 * and generator drops, tick() catches falls below the map, and onLethal() picks a timed respawn or
 * elimination depending on whether the team is still in beds. The block hooks share the placed
 * set, so only blocks placed this round can be broken or blown up. Breaking an enemy bed goes
 * through destroyBed(), which ends in checkWin(), and cleanup() removes this round's villagers and
 * clears the map box.
 */
package com.belrovio.coworld.game;

import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.util.Tasks;
import com.belrovio.coworld.world.WorldGroup;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Bedwars: each team owns an island with iron and gold generators, a bed and a shop,
 * with diamond islands between them and emeralds in the middle. While a team's bed
 * stands its players respawn; without it, a death is final.
 */
public class BedwarsGame extends RoundGame {

    /**
     * The lobby stays at the origin, while the first round's map already starts at x = 2000, so
     * lobby and arena never overlap.
     */
    private static final BlockPos LOBBY = new BlockPos(0, 100, 0);
    private static final int MAP_Y = 70;
    private static final int RESPAWN = 5;
    /**
     * Key in each shop villager's persistent data; its value is the round number the villager was
     * spawned for, which allowsEntity compares against.
     */
    private static final String MERCHANT_TAG = "coworld.bedwars_merchant";

    /** Where the map sits; moves with each round so old and new never touch. */
    private BlockPos center = new BlockPos(1000, MAP_Y, 0);
    /**
     * Ring radius of the team islands for the current map, set by buildMap and reused by canPlace
     * and cleanup for the build and clear bounds.
     */
    private int radius;
    /**
     * Reset by prepare so that arenaReady builds the new map exactly once per round.
     */
    private boolean built;

    /**
     * Filled by buildMap for every team slot, including teams nobody joined; begin uses it to
     * decide whose bed to remove.
     */
    private final Map<TeamColor, Island> islands = new EnumMap<>(TeamColor.class);
    /**
     * Teams whose bed still stands; membership here is what turns a death into a respawn instead
     * of an elimination.
     */
    private final Set<TeamColor> beds = EnumSet.noneOf(TeamColor.class);
    /**
     * Positions placed by players this round, packed with BlockPos.asLong; breaking and explosions
     * are limited to these.
     */
    private final Set<Long> placed = new HashSet<>();
    private final List<Generator> generators = new ArrayList<>();
    /**
     * Player id to the number of playing() calls left before respawn; also makes the player immune
     * in canHurt and is checked by onLethal.
     */
    private final Map<UUID, Integer> respawning = new HashMap<>();
    private final Map<UUID, Integer> finalKills = new HashMap<>();
    /**
     * Ids of this round's shop villagers, so cleanup can discard them.
     */
    private final List<UUID> merchants = new ArrayList<>();

    /**
     * Per-team island layout: the block the generators sit on, the spawn point and facing, and
     * both bed halves used by bedOwner and destroyBed.
     */
    private record Island(BlockPos base, Vec3 spawn, float yaw, BlockPos bedFoot, BlockPos bedHead) {}

    /**
     * A drop point counted down in playing(): every is the interval in playing() calls, cap the
     * number of items allowed to lie nearby, and timer the calls left; timer starts at every, so
     * the first drop comes only after a full interval.
     */
    private static final class Generator {
        final BlockPos pos;
        final Item item;
        final int every;
        final int cap;
        int timer;
        Generator(BlockPos pos, Item item, int every, int cap) {
            this.pos = pos; this.item = item; this.every = every; this.cap = cap; this.timer = every;
        }
    }

    public BedwarsGame(WorldGroup group) {
        super(group, GameKind.BEDWARS);
    }

    /** Shop villagers belong to their round; a leftover from an earlier round is not allowed. */
    @Override
    public boolean allowsEntity(Entity entity) {
        // Untagged entities are always allowed; a tagged villager only while its stored round
        // equals the current one, so a villager from round 1 is refused once Round is 2.
        return !entity.getPersistentData().contains(MERCHANT_TAG)
                || entity.getPersistentData().getInt(MERCHANT_TAG) == state().getInt("Round");
    }

    @Override
    public boolean allowsPortals() {
        return false;
    }

    // ---- Teams ---------------------------------------------------------------------------

    /** The team count is an option, at least two. */
    private int teamTotal() {
        // Values below two, including an unset option that reads as 0, are raised to two.
        return Math.max(2, option("teams"));
    }

    @Override
    protected int teamCount(int players) {
        // The team count does not depend on how many players joined; empty teams still get an
        // island.
        return teamTotal();
    }

    @Override
    protected int selectableTeams() {
        return teamTotal();
    }

    @Override
    public int maxPlayers() {
        // For example, 4 teams with a team size of 2 allow 8 players.
        return teamTotal() * teamSize();
    }

    @Override
    protected boolean usesColors() {
        return true;
    }

    // ---- World ---------------------------------------------------------------------------

    @Override
    public void onCreate() {
        // Fixed daytime, no weather, mobs or wandering traders, so the arena only changes through
        // the game itself.
        GameRules rules = group.levelData().getGameRules();
        rules.getRule(GameRules.RULE_DAYLIGHT).set(false, null);
        rules.getRule(GameRules.RULE_WEATHER_CYCLE).set(false, null);
        rules.getRule(GameRules.RULE_DOMOBSPAWNING).set(false, null);
        rules.getRule(GameRules.RULE_ANNOUNCE_ADVANCEMENTS).set(false, null);
        rules.getRule(GameRules.RULE_DOINSOMNIA).set(false, null);
        rules.getRule(GameRules.RULE_DO_TRADER_SPAWNING).set(false, null);
        rules.getRule(GameRules.RULE_SPAWN_RADIUS).set(0, null);
        // With the daylight cycle off, the time stays at 6000.
        group.levelData().setDayTime(6000);
    }

    @Override
    protected Vec3 lobbySpawn() {
        // Four blocks towards +Z from the block above the lobby centre.
        return Vec3.atBottomCenterOf(LOBBY.above()).add(0, 0, 4);
    }

    @Override
    protected void prepare() {
        // The lobby is built once per world; the flag lives in the persistent state, so it
        // survives reloads.
        if (!state().getBoolean("LobbyBuilt")) {
            Build.lobby(level(), LOBBY, kind, Blocks.WHITE_CONCRETE.defaultBlockState(),
                    Blocks.RED_CONCRETE.defaultBlockState());
            group.levelData().setSpawn(LOBBY.above(), 0);
            state().putBoolean("LobbyBuilt", true);
        }

        // Each round moves the map another 1000 blocks along x: round 1 at x = 2000, round 2 at x
        // = 3000, so the new map never touches an old one that was not fully cleared.
        int round = state().getInt("Round") + 1;
        state().putInt("Round", round);
        center = new BlockPos(1000 + round * 1000, MAP_Y, 0);
        built = false;
    }

    @Override
    protected boolean arenaReady() {
        if (!built) {
            // Built lazily here and not in prepare, and only once per round thanks to the built
            // flag.
            buildMap();
            built = true;
        }
        return true;
    }

    private int mapRadius() {
        // More islands need a wider ring.
        return switch (teamTotal()) {
            // Any count other than 2 or 4, including 3, uses the widest ring.
            case 2 -> 34;
            case 4 -> 42;
            default -> 56;
        };
    }

    private void buildMap() {
        ServerLevel level = level();
        // The previous round's islands, generators and villager ids are dropped before the new map
        // fills them again.
        islands.clear();
        generators.clear();
        merchants.clear();
        radius = mapRadius();

        int teams = teamTotal();
        for (int i = 0; i < teams; i++) {
            // Team islands sit at equal angles; with 2 teams and radius 34, island 0 lands at
            // offset (34, 0, 0) and island 1 at (-34, 0, 0), because the tiny sine of pi rounds to
            // 0.
            double angle = 2 * Math.PI * i / teams;
            BlockPos base = center.offset((int) Math.round(Math.cos(angle) * radius), 0,
                    (int) Math.round(Math.sin(angle) * radius));
            // The island index picks the colour, so teamTotal may not exceed the number of
            // TeamColor constants or this indexing throws.
            buildIsland(level, TeamColor.values()[i], base, angle);
        }

        // Diamond islands between the team islands, on a smaller ring.
        for (int i = 0; i < teams; i++) {
            // Half a step between two team islands; with 2 teams and radius 34 the first diamond
            // island sits at offset (0, 0, 22), from 34 * 0.66 = 22.44 rounded.
            double angle = (2 * Math.PI * (i + 0.5) / teams);
            BlockPos base = center.offset((int) Math.round(Math.cos(angle) * (radius * 0.66)), 0,
                    (int) Math.round(Math.sin(angle) * (radius * 0.66)));
            for (int d = 1; d <= 2; d++) {
                // Layer d = 1 gets radius 3 and d = 2 radius 2, a small cone under the island.
                Build.disc(level, base.below(d), 3 - d + 1, Blocks.END_STONE.defaultBlockState());
            }
            // Overwrites the top layer just laid, so the walking surface is end stone bricks with
            // a diamond block in the middle.
            Build.disc(level, base.below(), 3, Blocks.END_STONE_BRICKS.defaultBlockState());
            Build.set(level, base.below(), Blocks.DIAMOND_BLOCK);
            // The generator position is the air block above the diamond block, where the drops
            // appear.
            generators.add(new Generator(base, Items.DIAMOND, 30, 4));
        }

        // Centre island: emerald generators east and west, and a beacon on top.
        for (int d = 1; d <= 3; d++) {
            // Layers of radius 7, 6 and 5 below the centre; only the top one is quartz bricks.
            Build.disc(level, center.below(d), 8 - d, d == 1
                    ? Blocks.QUARTZ_BRICKS.defaultBlockState() : Blocks.END_STONE.defaultBlockState());
        }
        Build.disc(level, center.below(), 2, Blocks.SMOOTH_QUARTZ.defaultBlockState());
        for (Direction d : new Direction[]{Direction.EAST, Direction.WEST}) {
            // Three blocks east and west of the centre, each above an emerald block; the beacon
            // stands on the centre itself.
            BlockPos generator = center.relative(d, 3);
            Build.set(level, generator.below(), Blocks.EMERALD_BLOCK);
            generators.add(new Generator(generator, Items.EMERALD, 60, 2));
        }
        Build.set(level, center, Blocks.BEACON);
    }

    private void buildIsland(ServerLevel level, TeamColor color, BlockPos base, double angle) {
        // Orient the island towards the centre.
        Direction inward = Direction.fromYRot(Math.toDegrees(angle) + 90);
        // The shop goes to this side; for the east island, west turned clockwise is north.
        Direction side = inward.getClockWise();

        for (int d = 1; d <= 3; d++) {
            // Layers of radius 6, 5 and 4; the top layer is the team's concrete, the lower ones
            // stone.
            Build.disc(level, base.below(d), 7 - d, d == 1
                    ? color.concrete().defaultBlockState() : Blocks.STONE.defaultBlockState());
        }
        // A 3 by 3 patch of team wool in the top layer, whose middle block then becomes the iron
        // block.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                Build.set(level, base.offset(dx, -1, dz), color.wool());
            }
        }
        // Iron and gold generators share the middle of the island.
        Build.set(level, base.below(), Blocks.IRON_BLOCK);
        // Iron and gold share one position, so iron drops every 2 calls up to 32 lying items and
        // gold every 8 calls up to 8; canPlace's generator check covers both at once.
        generators.add(new Generator(base, Items.IRON_INGOT, 2, 32));
        generators.add(new Generator(base, Items.GOLD_INGOT, 8, 8));

        // The bed lies at the back of the island, facing away from the centre.
        Direction away = inward.getOpposite();
        // Foot at 3 and head at 4 blocks outward, both within the top layer's radius of 6.
        BlockPos foot = base.relative(away, 3);
        BlockPos headPos = foot.relative(away);
        // FACING points from foot to head, so setting it to away keeps the two halves joined as
        // one bed.
        BlockState bed = color.bed().defaultBlockState().setValue(BedBlock.FACING, away);
        Build.set(level, foot, bed.setValue(BedBlock.PART, BedPart.FOOT));
        Build.set(level, headPos, bed.setValue(BedBlock.PART, BedPart.HEAD));

        // Spawn on the inward side, looking towards the centre.
        BlockPos spawnAt = base.relative(inward, 3);
        // The player faces the same direction as inward, towards the centre.
        float yaw = inward.toYRot();

        // The shop: a frozen, invulnerable villager on a quartz plinth, tagged with the round.
        BlockPos shopPos = base.relative(side, 4);
        // The villager stands 4 blocks to the side, on a chiseled quartz block, facing back across
        // the island.
        Build.set(level, shopPos.below(), Blocks.CHISELED_QUARTZ_BLOCK);
        Villager shopkeeper = EntityType.VILLAGER.create(level);
        if (shopkeeper != null) {
            shopkeeper.moveTo(shopPos.getX() + 0.5, shopPos.getY(), shopPos.getZ() + 0.5,
                    side.getOpposite().toYRot(), 0);
            shopkeeper.setYHeadRot(side.getOpposite().toYRot());
            // No AI keeps it in place, and invulnerability keeps it alive through the whole round.
            shopkeeper.setNoAi(true);
            shopkeeper.setInvulnerable(true);
            shopkeeper.setSilent(true);
            shopkeeper.setPersistenceRequired();
            shopkeeper.setVillagerData(shopkeeper.getVillagerData()
                    .setProfession(VillagerProfession.WEAPONSMITH).setLevel(5));
            shopkeeper.setOffers(shop(color));
            shopkeeper.setCustomName(Component.translatable("coworld.bedwars.shop")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            shopkeeper.setCustomNameVisible(true);
            // Records the round so allowsEntity can refuse this villager in any later round.
            shopkeeper.getPersistentData().putInt(MERCHANT_TAG, state().getInt("Round"));
            level.addFreshEntity(shopkeeper);
            // Only villagers actually created and added are tracked; if create returns null the
            // island simply has no shop.
            merchants.add(shopkeeper.getUUID());
        }

        // The spawn point is the bottom centre of the block 3 blocks inward from the base.
        islands.put(color, new Island(base, Vec3.atBottomCenterOf(spawnAt), yaw, foot, headPos));
    }

    // ---- Shop ----------------------------------------------------------------------------

    private static MerchantOffer offer(Item currency, int cost, ItemStack result) {
        // No second cost, zero uses, Integer.MAX_VALUE max uses, no experience and a price
        // multiplier of 0, so an offer never runs out and its price does not change.
        return new MerchantOffer(new ItemCost(currency, cost), Optional.empty(), result,
                0, Integer.MAX_VALUE, 0, 0f);
    }

    private static MerchantOffer offer(Item currency, int cost, Item result, int count) {
        // Plain item results; the first overload takes a prepared stack for enchanted items and
        // potions.
        return offer(currency, cost, new ItemStack(result, count));
    }

    private static ItemStack potion(Holder<Potion> type) {
        ItemStack potion = new ItemStack(Items.POTION);
        // A plain potion item only becomes a specific potion through the POTION_CONTENTS
        // component.
        potion.set(DataComponents.POTION_CONTENTS, new PotionContents(type));
        return potion;
    }

    /**
     * The offers of every island's shop: blocks, weapons, armour, tools and utility,
     * paid for in iron, gold and emeralds.
     */
    private MerchantOffers shop(TeamColor color) {
        // A fresh list is built for each island, so each shop gets its own offers and the wool and
        // glass come in that team's colour.
        MerchantOffers offers = new MerchantOffers();
        Item iron = Items.IRON_INGOT;
        Item gold = Items.GOLD_INGOT;
        Item emerald = Items.EMERALD;

        // Blocks
        offers.add(offer(iron, 4, color.wool().asItem(), 16));
        offers.add(offer(iron, 12, color.glass().asItem(), 4));
        offers.add(offer(iron, 24, Items.END_STONE, 12));
        offers.add(offer(gold, 4, Items.OAK_PLANKS, 16));
        offers.add(offer(emerald, 4, Items.OBSIDIAN, 4));
        offers.add(offer(iron, 4, Items.LADDER, 8));

        // Melee
        offers.add(offer(iron, 10, Items.STONE_SWORD, 1));
        offers.add(offer(gold, 7, Items.IRON_SWORD, 1));
        offers.add(offer(emerald, 4, Items.DIAMOND_SWORD, 1));
        // The knockback stick is enchanted against the current level, which must already exist
        // when the shop is built.
        offers.add(offer(gold, 5, GamePlayers.enchanted(level(), new ItemStack(Items.STICK),
                Enchantments.KNOCKBACK, 1)));

        // Armour
        offers.add(offer(iron, 24, Items.CHAINMAIL_CHESTPLATE, 1));
        offers.add(offer(gold, 12, Items.IRON_CHESTPLATE, 1));
        offers.add(offer(emerald, 6, Items.DIAMOND_CHESTPLATE, 1));
        offers.add(offer(gold, 6, Items.IRON_LEGGINGS, 1));

        // Tools
        offers.add(offer(iron, 10, Items.WOODEN_PICKAXE, 1));
        offers.add(offer(gold, 3, Items.IRON_PICKAXE, 1));
        offers.add(offer(gold, 6, Items.DIAMOND_PICKAXE, 1));
        offers.add(offer(iron, 10, Items.STONE_AXE, 1));
        offers.add(offer(iron, 20, Items.SHEARS, 1));

        // Ranged and utility
        offers.add(offer(gold, 12, Items.BOW, 1));
        offers.add(offer(gold, 2, Items.ARROW, 8));
        offers.add(offer(gold, 3, Items.GOLDEN_APPLE, 1));
        offers.add(offer(gold, 4, Items.TNT, 1));
        offers.add(offer(emerald, 4, Items.ENDER_PEARL, 1));
        offers.add(offer(gold, 3, Items.WATER_BUCKET, 1));

        // Potions cost emeralds; the strong variants are the level II effects.
        offers.add(offer(emerald, 1, potion(Potions.STRONG_SWIFTNESS)));
        offers.add(offer(emerald, 1, potion(Potions.STRONG_LEAPING)));
        offers.add(offer(emerald, 2, potion(Potions.INVISIBILITY)));
        offers.add(offer(iron, 4, Items.COOKED_BEEF, 3));
        return offers;
    }

    // ---- Play ----------------------------------------------------------------------------

    @Override
    protected void begin(List<ServerPlayer> starters) {
        // All per-round play state is reset before beds are handed out.
        beds.clear();
        placed.clear();
        respawning.clear();
        finalKills.clear();
        // Only teams that are playing and have an island get a bed.
        for (TeamColor color : playingTeams) {
            if (islands.containsKey(color)) {
                beds.add(color);
            }
        }
        // A team nobody joined does not own a bed.
        for (Map.Entry<TeamColor, Island> entry : islands.entrySet()) {
            // Removing both halves of the bed on empty islands keeps them from being broken or
            // from showing as standing beds.
            if (!beds.contains(entry.getKey())) {
                Build.set(level(), entry.getValue().bedFoot(), Blocks.AIR);
                Build.set(level(), entry.getValue().bedHead(), Blocks.AIR);
            }
        }
        // Each starter is placed on its own island; players without a team or island are left
        // where they are by spawn().
        for (ServerPlayer p : starters) {
            spawn(p);
            Chat.title(p, Component.translatable("coworld.bedwars.start")
                            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                    Component.translatable("coworld.bedwars.start_sub").withStyle(ChatFormatting.GRAY),
                    5, 60, 15);
        }
    }

    private void spawn(ServerPlayer player) {
        // Players without a team, or whose team has no island, are skipped entirely.
        TeamColor color = teams.get(player.getUUID());
        Island island = color == null ? null : islands.get(color);
        if (island == null) {
            return;
        }
        // Resets the player to survival before moving them; the team armour and the sword are then
        // added to the emptied inventory.
        GamePlayers.reset(player, GameType.SURVIVAL);
        GamePlayers.teleport(player, level(), island.spawn(), island.yaw());
        GamePlayers.teamArmor(player, color);
        // An unbreakable wooden starter sword; everything else is bought.
        player.getInventory().add(GamePlayers.unbreakable(new ItemStack(Items.WOODEN_SWORD)));
    }

    @Override
    public void tick() {
        // The fall check only runs while the round is being played.
        if (phase != Phase.PLAYING) {
            return;
        }
        // Dead, eliminated and spectating players are skipped, so a spectator floating above the
        // map is never counted twice.
        for (ServerPlayer player : players()) {
            if (!alive.contains(player.getUUID()) || player.isSpectator()) {
                continue;
            }
            // Falling well below the map counts as falling out of the world.
            if (player.getY() < center.getY() - 30) {
                // With MAP_Y 70 this fires below y = 40, ten blocks under the lowest build limit
                // that canPlace allows.
                onLethal(player, player.damageSources().fellOutOfWorld());
            }
        }
    }

    // ---- Round loop ----------------------------------------------------------------------

    @Override
    protected void playing() {
        // Count down the players waiting to respawn.
        Iterator<Map.Entry<UUID, Integer>> it = respawning.entrySet().iterator();
        // Entries start at 6 in onLethal, so the first call shows 5 seconds, the title counts down
        // 5 to 1, and the sixth call respawns the player.
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            ServerPlayer player = level().getServer().getPlayerList().getPlayer(entry.getKey());
            // A player who went offline or was eliminated meanwhile loses their countdown instead
            // of respawning.
            if (player == null || !alive.contains(entry.getKey())) {
                it.remove();
                continue;
            }
            int left = entry.getValue() - 1;
            if (left <= 0) {
                it.remove();
                spawn(player);
                Chat.title(player, Component.translatable("coworld.bedwars.respawned")
                        .withStyle(ChatFormatting.GREEN), Component.empty(), 0, 20, 10);
                continue;
            }
            // The decremented count is written back only if the player is still waiting.
            entry.setValue(left);
            Chat.title(player, Component.translatable("coworld.bedwars.dead")
                            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                    Component.translatable("coworld.bedwars.respawn_in", left)
                            .withStyle(ChatFormatting.YELLOW), 0, 25, 0);
        }

        for (Generator gen : generators) {
            // The timer counts down on every call; a generator only acts when it reaches zero.
            if (--gen.timer > 0) {
                continue;
            }
            // The timer restarts before the cap check, so a full generator waits a whole interval
            // before it tries again.
            gen.timer = gen.every;
            // Skip the drop while enough of the item already lies around the generator.
            AABB near = new AABB(gen.pos).inflate(1.5);
            // Stacks of the same item in a box reaching 1.5 blocks past the generator block are
            // summed by count, so one stack of 32 iron blocks the iron generator just as 32 single
            // ingots would.
            int visible = 0;
            for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, near,
                    e -> e.getItem().is(gen.item))) {
                visible += item.getItem().getCount();
            }
            if (visible >= gen.cap) {
                continue;
            }
            // The drop appears at the block's centre, slightly above its floor, with no motion, so
            // it stays on the generator.
            ItemEntity drop = new ItemEntity(level(), gen.pos.getX() + 0.5,
                    gen.pos.getY() + 0.2, gen.pos.getZ() + 0.5, new ItemStack(gen.item));
            drop.setDeltaMovement(Vec3.ZERO);
            level().addFreshEntity(drop);
        }
    }

    @Override
    public boolean onLethal(ServerPlayer player, DamageSource source) {
        // Deaths outside play, of eliminated players or of players already waiting to respawn are
        // left to RoundGame.
        if (phase != Phase.PLAYING || !alive.contains(player.getUUID())
                || respawning.containsKey(player.getUUID())) {
            return super.onLethal(player, source);
        }
        TeamColor color = teams.get(player.getUUID());
        ServerPlayer killer = killerOf(player, source);
        // Whether the bed stands is read before anything else, so it decides the outcome of this
        // death.
        boolean hasBed = color != null && beds.contains(color);

        // The valuables go to the killer, if the killer is still in the game.
        if (killer != null && alive.contains(killer.getUUID())) {
            // Copies of iron, gold, diamonds and emeralds go to a killer still in the game; other
            // items are lost with the cleared inventory.
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (stack.is(Items.IRON_INGOT) || stack.is(Items.GOLD_INGOT)
                        || stack.is(Items.DIAMOND) || stack.is(Items.EMERALD)) {
                    killer.getInventory().add(stack.copy());
                }
            }
        }
        // Cleared in every case, so a respawning player starts again with only what spawn() gives.
        player.getInventory().clearContent();

        // Returning true in both branches means this class handled the death itself.
        if (hasBed) {
            // The bed still stands: the player waits as a spectator and respawns.
            Component feed = Component.literal("\u2620 ").withStyle(ChatFormatting.DARK_RED)
                    .append(GamePlayers.name(player, color))
                    .append(Component.translatable(killer != null ? "coworld.game.feed.killed"
                            : "coworld.game.feed.died").withStyle(ChatFormatting.GRAY))
                    .append(killer != null ? GamePlayers.name(killer, teams.get(killer.getUUID()))
                            : Component.empty());
            broadcast(feed);
            if (killer != null) {
                kills.merge(killer.getUUID(), 1, Integer::sum);
                killer.playNotifySound(SoundEvents.ARROW_HIT_PLAYER, SoundSource.PLAYERS, 0.8F, 1);
            }
            GamePlayers.toSpectator(player);
            GamePlayers.teleport(player, level(), Vec3.atCenterOf(center.above(20)), 0);
            // Six playing() calls until respawn; the entry also blocks damage through canHurt.
            respawning.put(player.getUUID(), 6);
            return true;
        }

        // Only kills without a bed count as final kills; normal kills go to the shared kills map
        // in the branch above.
        if (killer != null) {
            finalKills.merge(killer.getUUID(), 1, Integer::sum);
        }
        // After eliminate the player is moved above the centre, out of the map.
        eliminate(player, killer, false, false);
        GamePlayers.teleport(player, level(), Vec3.atCenterOf(center.above(20)), 0);
        return true;
    }

    @Nullable
    private TeamColor bedOwner(BlockPos pos) {
        // Matches either half of any island's bed, including islands of teams that have no bed
        // this round.
        for (Map.Entry<TeamColor, Island> entry : islands.entrySet()) {
            if (entry.getValue().bedFoot().equals(pos) || entry.getValue().bedHead().equals(pos)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public boolean canBreak(ServerPlayer player, BlockPos pos, BlockState state) {
        // Nothing can be broken outside play or by someone not playing.
        if (!isPlaying(player) || phase != Phase.PLAYING) {
            return false;
        }
        // bedOwner is only consulted for bed blocks, so any other block at a former bed position
        // is treated like any other block.
        TeamColor bed = state.getBlock() instanceof BedBlock ? bedOwner(pos) : null;
        if (bed != null) {
            TeamColor mine = teams.get(player.getUUID());
            // A team can never break its own bed.
            if (bed == mine) {
                Chat.actionBar(player, Component.translatable("coworld.bedwars.own_bed")
                        .withStyle(ChatFormatting.RED));
                return false;
            }
            // destroyBed removes both halves itself; returning false stops the normal break, so
            // the bed drops nothing.
            destroyBed(bed, player);
            // Any block not in placed, such as the islands themselves, cannot be broken.
            return false;
        }
        // Only blocks placed during the round can be broken.
        return placed.contains(pos.asLong());
    }

    private void destroyBed(TeamColor color, ServerPlayer by) {
        Island island = islands.get(color);
        // Removing the team first means the next death of each of its players is final.
        beds.remove(color);
        Build.set(level(), island.bedFoot(), Blocks.AIR);
        Build.set(level(), island.bedHead(), Blocks.AIR);
        // The level event is played at the bed's head with the bed block id, tied to the blocks
        // just removed.
        level().levelEvent(2001, island.bedHead(), Block.getId(color.bed().defaultBlockState()));

        broadcast(Component.translatable("coworld.bedwars.bed_destroyed",
                        color.displayName(), GamePlayers.name(by, teams.get(by.getUUID())))
                .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD));
        // The owning team gets a title and one sound, every other player in the game a different
        // sound.
        for (ServerPlayer player : players()) {
            if (teams.get(player.getUUID()) == color) {
                Chat.title(player, Component.translatable("coworld.bedwars.your_bed")
                                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                        Component.translatable("coworld.bedwars.your_bed_sub")
                                .withStyle(ChatFormatting.GRAY), 5, 60, 15);
                player.playNotifySound(SoundEvents.WITHER_DEATH, SoundSource.MASTER, 0.6F, 1);
            } else {
                player.playNotifySound(SoundEvents.ENDER_DRAGON_GROWL, SoundSource.MASTER, 0.6F, 1.2F);
            }
        }
        // Called once the bed is gone, after all players have been told.
        checkWin();
    }

    @Override
    protected boolean teamAlive(TeamColor color) {
        return super.teamAlive(color);
    }

    @Override
    public boolean canPlace(ServerPlayer player, BlockPos pos, BlockState state) {
        if (!isPlaying(player) || phase != Phase.PLAYING) {
            return false;
        }
        // Building is limited to a cylinder around the map.
        int dx = pos.getX() - center.getX();
        // Horizontal distance is checked squared against radius + 18; with radius 34 that is 52 *
        // 52 = 2704, and height must lie from 20 below to 28 above the centre.
        int dz = pos.getZ() - center.getZ();
        int dy = pos.getY() - center.getY();
        if (dx * dx + dz * dz > (radius + 18) * (radius + 18) || dy < -20 || dy > 28) {
            Chat.actionBar(player, Component.translatable("coworld.bedwars.out_of_bounds")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        // Don't build on the generators.
        for (Generator gen : generators) {
            // A Manhattan distance of at most 1 blocks the generator block itself and its six
            // direct neighbours.
            if (gen.pos.distManhattan(pos) <= 1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPlaced(ServerPlayer player, BlockPos pos, BlockState state) {
        // TNT is primed instead of being kept as a block, and so is never added to placed.
        if (state.is(Blocks.TNT)) {
            // Primed with a delay of 1 via Tasks.later, and only if the block at the position is
            // still TNT by then.
            Tasks.later(1, () -> {
                if (!level().getBlockState(pos).is(Blocks.TNT)) {
                    return;
                }
                level().removeBlock(pos, false);
                PrimedTnt tnt = new PrimedTnt(level(), pos.getX() + 0.5, pos.getY(),
                        pos.getZ() + 0.5, player);
                // A fuse of 50 ticks, with the placing player as the owner.
                tnt.setFuse(50);
                level().addFreshEntity(tnt);
                level().playSound(null, pos, SoundEvents.TNT_PRIMED, SoundSource.BLOCKS, 1, 1);
            });
            return;
        }
        // Recorded so that canBreak and canExplode allow this block to go again.
        placed.add(pos.asLong());
    }

    @Override
    public void onBroken(ServerPlayer player, BlockPos pos, BlockState state) {
        // Keeps placed limited to blocks that still stand.
        placed.remove(pos.asLong());
    }

    @Override
    public boolean canExplode(BlockPos pos, BlockState state) {
        // Explosions only take placed blocks; obsidian and glass resist, end stone mostly does.
        if (state.is(Blocks.OBSIDIAN) || state.getBlock() instanceof StainedGlassBlock
                || (state.is(Blocks.END_STONE) && level().random.nextInt(3) != 0)) {
            // End stone survives when nextInt(3) is 1 or 2, two times out of three, and then stays
            // in placed.
            return false;
        }
        // Removing while allowing keeps placed in step with the blocks the explosion takes; a
        // block not in placed survives.
        return placed.remove(pos.asLong());
    }

    /**
     * Beds can never be used, and other blocks only by players in the game.
     */
    @Override
    public boolean canUseBlock(ServerPlayer player, BlockPos pos, BlockState state) {
        // Beds can't be used.
        return !(state.getBlock() instanceof BedBlock) && isPlaying(player);
    }

    @Override
    public boolean canHurt(ServerPlayer target, DamageSource source) {
        // Players waiting to respawn cannot be hurt; all other cases go to RoundGame.
        if (respawning.containsKey(target.getUUID())) {
            return false;
        }
        return super.canHurt(target, source);
    }

    @Override
    protected void cleanup() {
        // Villagers are found by id; one not found here still carries its round tag, which
        // allowsEntity then refuses in later rounds.
        for (UUID id : merchants) {
            Entity entity = level().getEntity(id);
            if (entity != null) {
                entity.discard();
            }
        }
        // islands, beds and generators are not cleared here; buildMap and begin reset them for the
        // next round.
        merchants.clear();
        respawning.clear();
        placed.clear();
        // Clear the whole area of this round's map.
        int r = radius + 20;
        // The cleared box reaches radius + 20 horizontally and from 22 below to 30 above the
        // centre, so it covers the building limits of canPlace (radius + 18, 20 below, 28 above).
        Build.clearLoaded(level(), center.offset(-r, -22, -r), center.offset(r, 30, r));
    }

    // ---- Scoreboard ----------------------------------------------------------------------

    @Override
    protected void roundLines(ServerPlayer viewer, List<Component> lines) {
        // The diamond and emerald lines show the first generator of each kind; diamond generators
        // share one interval and start together, as do the emerald ones.
        lines.add(line("time", clock(elapsed)));

        Generator diamond = generators.stream().filter(g -> g.item == Items.DIAMOND).findFirst().orElse(null);
        Generator emerald = generators.stream().filter(g -> g.item == Items.EMERALD).findFirst().orElse(null);
        if (diamond != null) {
            lines.add(line("diamond_in", clock(diamond.timer)).withStyle(ChatFormatting.AQUA));
        }
        if (emerald != null) {
            lines.add(line("emerald_in", clock(emerald.timer)).withStyle(ChatFormatting.GREEN));
        }
        lines.add(Component.empty());

        // A team with a standing bed shows a check mark, otherwise its count of living players,
        // and a cross once none are left.
        for (TeamColor color : playingTeams) {
            int left = 0;
            for (UUID id : alive) {
                if (teams.get(id) == color) {
                    left++;
                }
            }
            Component status;
            if (beds.contains(color)) {
                status = Component.literal("\u2714").withStyle(ChatFormatting.GREEN);
            } else if (left > 0) {
                status = Component.literal(String.valueOf(left)).withStyle(ChatFormatting.YELLOW);
            } else {
                status = Component.literal("\u2718").withStyle(ChatFormatting.DARK_RED);
            }
            Component you = teams.get(viewer.getUUID()) == color
                    ? Component.translatable("coworld.game.hud.you").withStyle(ChatFormatting.GRAY)
                    : Component.empty();
            lines.add(Component.literal("\u25a0 ").withStyle(color.chat())
                    .append(color.displayName().copy().withStyle(ChatFormatting.WHITE))
                    .append("  ").append(status).append(you));
        }
        lines.add(Component.empty());
        // Normal kills and final kills of the viewer, 0 when there are none yet.
        lines.add(line("kills_finals", kills.getOrDefault(viewer.getUUID(), 0),
                finalKills.getOrDefault(viewer.getUUID(), 0)));
    }

    /** Yaw that makes something at {@code from} look at the centre of {@code to}. */
    static float yawTowards(Vec3 from, BlockPos to) {
        // atan2 of the z and x offsets gives the angle from the +x axis in degrees, and
        // subtracting 90 turns it into Minecraft yaw, where 0 faces +z; from (0.5, 0, 0.5) to
        // block (0, 0, 10) this is atan2(10, 0) = 90 degrees, giving yaw 0.
        return (float) (Mth.atan2(to.getZ() + 0.5 - from.z, to.getX() + 0.5 - from.x)
                * (180F / (float) Math.PI)) - 90F;
    }
}
