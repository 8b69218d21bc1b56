/*
 * Runs a Hunger Games round. decorate builds a round plaza at the arena centre with a centerpiece
 * and a ring of eight tier-2 chests, then scatters tier-1 chests across the field. Each chest
 * position is mirrored into the persisted state, so restoreArena can rebuild both lists without
 * building again. During play, one call refills every recorded chest when elapsed reaches
 * REFILL_AT. Every call of playing() aims each living player's held compass at the nearest living
 * player on another team. Chest contents are weighted rolls from two static loot tables.
 */
package com.belrovio.coworld.game;

import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.WorldGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Hunger Games. Everybody scatters across the arena, hunts for loot and for
 * each other, and the border closes in around them.
 *
 * <p>Every player gets a compass that is aimed at the nearest living enemy
 * while held. Two loot tiers (scattered tier-1 chests and the tier-2 plaza
 * chests in the middle), a one-minute grace period, and a mid-round refill.
 */
public class HungerGamesGame extends ArenaRoundGame {

    /**
     * Seconds of grace before fighting, handed to the base class through graceSeconds().
     */
    private static final int GRACE = 60;
    /** Seconds after which all chests restock. */
    private static final int REFILL_AT = 5 * 60;
    /**
     * Half-width of the square that decorate scans for the plaza. startSpots also puts its ring at
     * PLAZA - 3, which is 11 blocks out.
     */
    private static final int PLAZA = 14;

    /**
     * Positions of the eight ring chests. Refills use tier 2, and the list is mirrored under
     * "CenterChests" in state().
     */
    private final List<BlockPos> centerChests = new ArrayList<>();
    /**
     * Positions of the scattered field chests. Refills use tier 1, and the list is mirrored under
     * "WildChests".
     */
    private final List<BlockPos> wildChests = new ArrayList<>();

    public HungerGamesGame(WorldGroup group) {
        super(group, GameKind.HUNGER_GAMES);
    }

    @Override
    protected BlockState lobbyFloor() {
        return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    @Override
    protected BlockState lobbyAccent() {
        return Blocks.GOLD_BLOCK.defaultBlockState();
    }

    @Override
    protected int graceSeconds() {
        return GRACE;
    }

    @Override
    protected int shrinkAt() {
        // The border starts closing 240 seconds into the round and takes 360 seconds to reach
        // finalBorder().
        return 60 * 4;
    }

    @Override
    protected int shrinkFor() {
        return 60 * 6;
    }

    @Override
    protected int finalBorder() {
        return 24;
    }

    @Override
    protected void decorate(BlockPos ground) {
        CoWorldLevel level = level();
        // Both lists are emptied first because placeChest rewrites the whole state arrays from
        // them, so old positions would otherwise be saved again.
        centerChests.clear();
        wildChests.clear();

        // A walkable plaza, filled in below and cleared above
        int y = ground.getY();
        for (int dx = -PLAZA; dx <= PLAZA; dx++) {
            for (int dz = -PLAZA; dz <= PLAZA; dz++) {
                // d is the squared distance from the centre. The 210 cut-off rounds off the 29x29
                // square: dx=14, dz=3 gives 205 and is kept, while dx=14, dz=7 gives 245 and is
                // skipped.
                int d = dx * dx + dz * dz;
                if (d > 210) {
                    continue;
                }
                BlockPos column = new BlockPos(ground.getX() + dx, y, ground.getZ() + dz);
                // Walks down from the floor block and fills with stone until it meets a solid
                // block holding no fluid, to at most six blocks. Gaps and water under the plaza
                // become solid, and the first of these blocks is later replaced by the floor.
                for (int dy = 1; dy <= 6; dy++) {
                    BlockState below = level.getBlockState(column.below(dy));
                    if (below.isSolid() && below.getFluidState().isEmpty()) {
                        break;
                    }
                    Build.set(level, column.below(dy), Blocks.STONE);
                }
                // Clears fifteen blocks from ground level up, so players can walk the plaza.
                for (int dy = 0; dy <= 14; dy++) {
                    Build.set(level, column.above(dy), Blocks.AIR);
                }
                BlockState floor;
                // Picks the floor by distance. d <= 9 is a gold disc of radius 3, which holds the
                // chest ring. d <= 30 is a deepslate band. Everything further out is a
                // checkerboard. For negative odd sums, % gives -1, which still counts as odd.
                if (d <= 9) {
                    floor = Blocks.GOLD_BLOCK.defaultBlockState();
                } else if (d <= 30) {
                    floor = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
                } else {
                    floor = ((dx + dz) % 2 == 0)
                            ? Blocks.STONE_BRICKS.defaultBlockState()
                            : Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
                }
                Build.set(level, column.below(), floor);
            }
        }

        // Tier-2 chests in a ring around the centerpiece
        for (int i = 0; i < 8; i++) {
            // The eight chests sit 45 degrees apart at radius 3, rounded to whole blocks. i=0
            // gives offset (3,0), and i=1 gives (2,2).
            double angle = Math.PI * 2 * i / 8;
            BlockPos pos = ground.offset((int) Math.round(Math.cos(angle) * 3), 0,
                    (int) Math.round(Math.sin(angle) * 3));
            // Turns each chest to face the centre. For i=0 the yaw is -90, which is east; its
            // opposite is west, toward the centerpiece at -x. For i=2 the yaw is 0, which is
            // south; its opposite is north, and the chest sits at +z.
            Direction facing = Direction.fromYRot(Math.toDegrees(angle) - 90).getOpposite();
            placeChest(pos, facing, 2, centerChests);
        }

        // Centerpiece
        Build.set(level, ground, Blocks.GOLD_BLOCK);
        Build.set(level, ground.above(), Blocks.CHISELED_STONE_BRICKS);
        Build.set(level, ground.above(2), Blocks.LANTERN);

        // Scattered tier-1 chests around the field.
        RandomSource random = level.random;
        // The number of field chests grows with the arena. A size of 180 gives 20 chests within 82
        // blocks of the centre on each axis.
        int count = arenaSize() / 9;
        int reach = arenaSize() / 2 - 8;
        // Attempts are capped at six per wanted chest. If too many are rejected, fewer chests are
        // placed.
        for (int i = 0, tries = 0; i < count && tries < count * 6; tries++) {
            int x = ground.getX() + random.nextInt(reach * 2 + 1) - reach;
            int z = ground.getZ() + random.nextInt(reach * 2 + 1) - reach;
            // Skips spots less than 20 blocks from the centre, which keeps field chests off the
            // plaza (radius about 14.5).
            if ((x - ground.getX()) * (x - ground.getX()) + (z - ground.getZ()) * (z - ground.getZ()) < 20 * 20) {
                continue;
            }
            // A null result skips this attempt.
            BlockPos pos = Build.groundIfLoaded(level, x, z);
            if (pos == null) {
                continue;
            }
            BlockState under = level.getBlockState(pos.below());
            // Needs solid ground without fluid below, and air at the chest spot itself.
            if (!under.getFluidState().isEmpty() || !under.isSolid()
                    || !level.getBlockState(pos).isAir()) {
                continue;
            }
            placeChest(pos, Direction.Plane.HORIZONTAL.getRandomDirection(random), 1, wildChests);
            i++;
        }
    }

    /**
     * After each chest it rewrites both state arrays in full, so the saved state matches the lists
     * after every placement.
     */
    private void placeChest(BlockPos pos, Direction facing, int tier, List<BlockPos> into) {
        Build.set(level(), pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing));
        fill(pos, tier);
        // Stores an immutable copy so the saved position cannot change afterwards.
        into.add(pos.immutable());
        state().putLongArray("CenterChests",
                centerChests.stream().mapToLong(BlockPos::asLong).toArray());
        state().putLongArray("WildChests",
                wildChests.stream().mapToLong(BlockPos::asLong).toArray());
    }

    /**
     * Rebuilds the chest lists from state() instead of building again. The ground argument is not
     * read.
     */
    @Override
    protected void restoreArena(BlockPos ground) {
        centerChests.clear();
        wildChests.clear();
        for (long pos : state().getLongArray("CenterChests")) {
            centerChests.add(BlockPos.of(pos));
        }
        for (long pos : state().getLongArray("WildChests")) {
            wildChests.add(BlockPos.of(pos));
        }
    }

    private void fill(BlockPos pos, int tier) {
        // Positions that no longer hold a chest are skipped without error.
        if (!(level().getBlockEntity(pos) instanceof ChestBlockEntity chest)) {
            return;
        }
        // Clearing first makes a refill replace the old loot instead of adding to it.
        chest.clearContent();
        RandomSource random = level().random;
        List<Loot> table = tier == 2 ? TIER_2 : TIER_1;
        // The total weight is 105 for TIER_1 and 74 for TIER_2.
        int total = table.stream().mapToInt(Loot::weight).sum();
        // A tier-2 chest gets 4 to 7 rolls, and a tier-1 chest gets 4 to 6.
        int items = 4 + random.nextInt(tier == 2 ? 4 : 3);
        for (int i = 0; i < items; i++) {
            // Weighted pick: subtract weights in order until the roll goes negative. In TIER_1, a
            // roll of 10 minus 8 (wooden sword) leaves 2, then minus 5 (stone sword) gives -3, so
            // the stone sword is picked.
            int roll = random.nextInt(total);
            for (Loot loot : table) {
                roll -= loot.weight();
                if (roll < 0) {
                    // The supplier builds a fresh stack for each pick, so chests never share an
                    // instance.
                    ItemStack stack = loot.item().get();
                    stack.setCount(loot.min() + random.nextInt(loot.max() - loot.min() + 1));
                    // The slot is random, so a later roll can overwrite an earlier stack and leave
                    // fewer stacks than rolls.
                    chest.setItem(random.nextInt(chest.getContainerSize()), stack);
                    break;
                }
            }
        }
        chest.setChanged();
    }

    @Override
    protected List<Vec3> startSpots(int players) {
        // There are always at least eight spots, so a small round still gets an evenly spaced
        // ring.
        List<Vec3> spots = ring(Math.max(players, 8), PLAZA - 3);
        List<Vec3> placed = new ArrayList<>();
        for (Vec3 spot : spots) {
            // Each spot becomes a pressure plate on blackstone at the centre's height. Players
            // start at its bottom centre.
            BlockPos base = BlockPos.containing(spot.x, center.getY(), spot.z);
            Build.set(level(), base.below(), Blocks.POLISHED_BLACKSTONE);
            Build.set(level(), base, Blocks.LIGHT_WEIGHTED_PRESSURE_PLATE);
            placed.add(Vec3.atBottomCenterOf(base));
        }
        return placed;
    }

    @Override
    protected void equip(ServerPlayer player) {
        // A vanilla compass, pointed at the nearest enemy in playing()
        player.getInventory().add(new ItemStack(Items.COMPASS));
    }

    @Override
    protected void playing() {
        super.playing();
        // The equality test makes the refill happen once, on the call where elapsed is exactly
        // REFILL_AT.
        if (elapsed == REFILL_AT) {
            centerChests.forEach(pos -> fill(pos, 2));
            wildChests.forEach(pos -> fill(pos, 1));
            broadcast(Component.translatable("coworld.hunger_games.refill")
                    .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
            GamePlayers.sound(players(), SoundEvents.CHEST_OPEN, 1, 0.8f);
        }
        // Point each living player's held compass at the nearest living enemy
        for (ServerPlayer player : players()) {
            if (!alive.contains(player.getUUID())) {
                continue;
            }
            ServerPlayer nearest = null;
            double best = Double.MAX_VALUE;
            for (ServerPlayer other : players()) {
                // Skips the player themself, dead players, and anyone with the same entry in
                // teams.
                if (other == player || !alive.contains(other.getUUID())
                        || teams.get(other.getUUID()) == teams.get(player.getUUID())) {
                    continue;
                }
                // Squared distances are enough for comparing. The square root is taken only for
                // the distance shown to the player.
                double d = other.distanceToSqr(player);
                if (d < best) {
                    best = d;
                    nearest = other;
                }
            }
            // Only a compass in the main hand is aimed. The tracking line on the action bar also
            // depends on it.
            if (nearest != null && player.getMainHandItem().is(Items.COMPASS)) {
                ManhuntGame.pointCompass(player, player.getMainHandItem(), nearest);
                Chat.actionBar(player, Component.translatable("coworld.hunger_games.tracking",
                        nearest.getDisplayName(), (int) Math.sqrt(best)).withStyle(ChatFormatting.YELLOW));
            }
        }
    }

    @Override
    protected void cleanup() {
        super.cleanup();
        // Clears the positions so a later round starts without stale chests.
        centerChests.clear();
        wildChests.clear();
    }

    @Override
    protected void roundLines(ServerPlayer viewer, List<Component> lines) {
        super.roundLines(viewer, lines);
        // Shows the refill countdown only before it happens, and inserts it as the second line.
        // Math.max keeps negative elapsed values from lengthening it: elapsed -5 shows 300
        // seconds.
        if (elapsed < REFILL_AT) {
            lines.add(1, line("refill_in", clock(REFILL_AT - Math.max(0, elapsed)))
                    .withStyle(ChatFormatting.AQUA));
        }
    }

    // --- The loot tables ----------------------------------------------------

    private record Loot(Supplier<ItemStack> item, int weight, int min, int max) {}

    private static Loot loot(Item item, int weight) {
        // A single item with a count of exactly one.
        return new Loot(() -> new ItemStack(item), weight, 1, 1);
    }

    private static Loot loot(Item item, int weight, int min, int max) {
        return new Loot(() -> new ItemStack(item), weight, min, max);
    }

    /**
     * A potion item whose contents are set to the given potion on every stack it builds.
     */
    private static Loot potion(Item item, Holder<Potion> potion, int weight) {
        return new Loot(() -> {
            ItemStack stack = new ItemStack(item);
            stack.set(DataComponents.POTION_CONTENTS,
                    new PotionContents(potion));
            return stack;
        }, weight, 1, 1);
    }

    /**
     * Basic gear, food and materials for field chests. Arrows, for example, come up on 6 of every
     * 105 weight, in stacks of 3 to 8.
     */
    private static final List<Loot> TIER_1 = List.of(
            loot(Items.WOODEN_SWORD, 8), loot(Items.STONE_SWORD, 5), loot(Items.STONE_AXE, 4),
            loot(Items.LEATHER_HELMET, 5), loot(Items.LEATHER_CHESTPLATE, 5),
            loot(Items.LEATHER_LEGGINGS, 5), loot(Items.LEATHER_BOOTS, 5), loot(Items.CHAINMAIL_HELMET, 2),
            loot(Items.CHAINMAIL_BOOTS, 2), loot(Items.GOLDEN_CHESTPLATE, 2), loot(Items.BOW, 3),
            loot(Items.ARROW, 6, 3, 8), loot(Items.BREAD, 8, 1, 3), loot(Items.APPLE, 6, 1, 3),
            loot(Items.COOKED_BEEF, 4, 1, 2), loot(Items.CARROT, 5, 2, 4),
            loot(Items.GOLDEN_CARROT, 2), loot(Items.IRON_INGOT, 4), loot(Items.STICK, 4, 1, 2),
            loot(Items.FLINT, 3), loot(Items.FEATHER, 3, 1, 3), loot(Items.STRING, 3, 1, 2),
            loot(Items.FISHING_ROD, 2), loot(Items.COBWEB, 2, 1, 2), loot(Items.OAK_PLANKS, 3, 4, 10),
            loot(Items.EXPERIENCE_BOTTLE, 2, 1, 3), loot(Items.FLINT_AND_STEEL, 1),
            potion(Items.SPLASH_POTION, Potions.HEALING, 1));

    /**
     * Stronger gear for the plaza ring, including iron armour, golden apples, ender pearls and
     * three kinds of potion.
     */
    private static final List<Loot> TIER_2 = List.of(
            loot(Items.IRON_SWORD, 5), loot(Items.STONE_SWORD, 6), loot(Items.IRON_AXE, 2),
            loot(Items.IRON_HELMET, 3), loot(Items.IRON_CHESTPLATE, 2), loot(Items.IRON_LEGGINGS, 2),
            loot(Items.IRON_BOOTS, 3), loot(Items.CHAINMAIL_CHESTPLATE, 3),
            loot(Items.CHAINMAIL_LEGGINGS, 3), loot(Items.BOW, 4), loot(Items.CROSSBOW, 1),
            loot(Items.ARROW, 6, 6, 16), loot(Items.GOLDEN_APPLE, 3),
            loot(Items.COOKED_PORKCHOP, 6, 2, 4), loot(Items.GOLDEN_CARROT, 3, 1, 3),
            loot(Items.IRON_INGOT, 4, 1, 3), loot(Items.DIAMOND, 2), loot(Items.ENDER_PEARL, 2),
            loot(Items.SHIELD, 2), loot(Items.LAVA_BUCKET, 1), loot(Items.WATER_BUCKET, 2),
            loot(Items.EXPERIENCE_BOTTLE, 3, 2, 5),
            potion(Items.SPLASH_POTION, Potions.HEALING, 3),
            potion(Items.POTION, Potions.SWIFTNESS, 2),
            potion(Items.POTION, Potions.REGENERATION, 1));
}
