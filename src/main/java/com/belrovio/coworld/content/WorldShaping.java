package com.belrovio.coworld.content;

import com.belrovio.coworld.content.events.EventLoot;
import com.belrovio.coworld.game.Build;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.WorldRole;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * The ground-shaping parameters, applied once to each newly generated chunk of a world, after
 * {@link Build#whenReady} reports it ready.
 * <p>
 * {@link Parameters#RARER_ORES} removes whole veins by chance, turning them into their host rock.
 * {@link Parameters#MORE_ORES} adds offset copies of the kept veins within the same chunk.
 * {@link Parameters#RUINED_WORLD} (overworld only) weathers blocks near the surface and now and then
 * places a small ruin: a house, a tower stump or a well.
 */
@EventBusSubscriber(modid = "coworld")
public final class WorldShaping {

    /** Client updates only, without neighbour shape updates. */
    private static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    /** Upper bound on the blocks collected for one vein by the flood-fill. */
    private static final int MAX_VEIN = 64;

    private WorldShaping() { }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only freshly generated chunks are shaped, so a chunk loaded again from disk is never
        // reshaped.
        if (!event.isNewChunk() || !(event.getLevel() instanceof CoWorldLevel level)) return;
        boolean rarer = WorldParams.isActive(level, Parameters.RARER_ORES);
        boolean more = WorldParams.isActive(level, Parameters.MORE_ORES);
        boolean ruined = level.role() == WorldRole.OVERWORLD && WorldParams.isActive(level, Parameters.RUINED_WORLD);
        if (!rarer && !more && !ruined) return;

        ChunkPos pos = event.getChunk().getPos();
        Build.whenReady(level, pos, chunk -> {
            // Multiplication binds tighter than ^, so this is seed ^ (pos * constant). The same
            // seed and chunk always give the same random sequence.
            RandomSource random = RandomSource.create(level.getSeed() ^ pos.toLong() * 0x9E3779B97F4A7C15L);
            if (rarer || more) {
                // A value of 40 keeps 40% of veins. A MORE_ORES value of 250 gives extra 1.5: one
                // copy always, a second half the time. Values under 100 give a negative extra and
                // no copies.
                double keep = rarer ? WorldParams.value(level, Parameters.RARER_ORES) / 100.0 : 1.0;
                double extra = more ? WorldParams.value(level, Parameters.MORE_ORES) / 100.0 - 1.0 : 0;
                reshapeOres(level, chunk, random, keep, extra);
            }
            if (ruined) ruin(level, chunk, random);
        });
    }

    /**
     * Flood-fills the chunk's ore veins, then removes each one with chance {@code 1 - keep}; a kept vein
     * gets {@code extra} copies on average (the fractional part rolled per vein).
     */
    private static void reshapeOres(CoWorldLevel level, LevelChunk chunk, RandomSource random,
                                    double keep, double extra) {
        // Sections that are all air or cannot contain ore are skipped.
        LevelChunkSection[] sections = chunk.getSections();
        // Shared by every flood-fill in the chunk, so each ore block belongs to at most one vein.
        Set<BlockPos> seen = new HashSet<>();
        List<List<BlockPos>> veins = new ArrayList<>();
        int minX = chunk.getPos().getMinBlockX(), minZ = chunk.getPos().getMinBlockZ();
        for (int s = 0; s < sections.length; s++) {
            LevelChunkSection section = sections[s];
            if (section.hasOnlyAir() || !section.maybeHas(state -> state.is(Tags.Blocks.ORES))) continue;
            // Section index to block y. Section y -4 starts at block y -64.
            int baseY = level.getSectionYFromSectionIndex(s) << 4;
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        if (!section.getBlockState(x, y, z).is(Tags.Blocks.ORES)) continue;
                        BlockPos start = new BlockPos(minX + x, baseY + y, minZ + z);
                        // A false add means the block is already part of an earlier vein.
                        if (seen.add(start)) veins.add(vein(chunk, start, seen));
                    }
                }
            }
        }
        // All veins are collected before any block changes, so removals and copies never feed back
        // into the scan.
        for (List<BlockPos> vein : veins) {
            // One state stands for the whole vein, because vein() only follows blocks of the same
            // Block.
            BlockState ore = chunk.getBlockState(vein.get(0));
            // With keep 1.0 no vein is removed, since nextDouble() is always below 1.
            if (random.nextDouble() >= keep) {
                // A removed vein becomes the rock around it.
                for (BlockPos pos : vein) level.setBlock(pos, hostRock(pos, ore), FLAGS);
                continue;
            }
            int copies = (int) extra + (random.nextDouble() < extra - (int) extra ? 1 : 0);
            for (int i = 0; i < copies; i++) copyVein(level, chunk, vein, ore, random);
        }
    }

    private static List<BlockPos> vein(LevelChunk chunk, BlockPos start, Set<BlockPos> seen) {
        Block block = chunk.getBlockState(start).getBlock();
        List<BlockPos> vein = new ArrayList<>();
        ArrayDeque<BlockPos> todo = new ArrayDeque<>();
        todo.add(start);
        // When the cap stops the fill, blocks still queued are already marked seen. They join no
        // vein and are neither removed nor copied.
        while (!todo.isEmpty() && vein.size() < MAX_VEIN) {
            BlockPos pos = todo.poll();
            vein.add(pos);
            for (var direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                // Arithmetic shift gives the chunk coordinate, also for negatives: x -1 gives
                // chunk -1. The fill never leaves this chunk.
                if (next.getX() >> 4 != chunk.getPos().x || next.getZ() >> 4 != chunk.getPos().z) continue;
                if (seen.contains(next) || !chunk.getBlockState(next).is(block)) continue;
                seen.add(next);
                todo.add(next);
            }
        }
        return vein;
    }

    /**
     * Places a copy of the vein at a random offset, skipping positions outside the chunk or the build
     * height and only replacing base stone.
     */
    private static void copyVein(CoWorldLevel level, LevelChunk chunk, List<BlockPos> vein, BlockState ore,
                                 RandomSource random) {
        // One offset for the whole vein keeps its shape. The ranges are -6..6 on x and z and -5..5
        // on y.
        int dx = random.nextInt(13) - 6, dy = random.nextInt(11) - 5, dz = random.nextInt(13) - 6;
        for (BlockPos pos : vein) {
            BlockPos target = pos.offset(dx, dy, dz);
            if (target.getX() >> 4 != chunk.getPos().x || target.getZ() >> 4 != chunk.getPos().z) continue;
            // The lowest build y is excluded as well as the top.
            if (target.getY() <= level.getMinBuildHeight() || target.getY() >= level.getMaxBuildHeight()) continue;
            BlockState there = chunk.getBlockState(target);
            // Only base stone is replaced, so copies never fill air, fluids or other ores.
            if (!there.is(BlockTags.BASE_STONE_OVERWORLD) && !there.is(BlockTags.BASE_STONE_NETHER)) continue;
            // Use the ore variant that fits the rock being replaced.
            level.setBlock(target, matchRock(ore, there), FLAGS);
        }
    }

    /**
     * The rock a removed ore turns into: deepslate for deepslate ores, netherrack for nether ores and
     * ancient debris, otherwise deepslate below y 0 and stone above.
     */
    private static BlockState hostRock(BlockPos pos, BlockState ore) {
        if (ore.is(Tags.Blocks.ORES_IN_GROUND_DEEPSLATE)) return Blocks.DEEPSLATE.defaultBlockState();
        if (ore.is(Tags.Blocks.ORES_IN_GROUND_NETHERRACK) || ore.is(Blocks.ANCIENT_DEBRIS))
            return Blocks.NETHERRACK.defaultBlockState();
        return pos.getY() < 0 ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    /** The deepslate or stone variant of {@code ore} matching {@code rock}, or the ore itself if there is none. */
    private static BlockState matchRock(BlockState ore, BlockState rock) {
        // Tuff counts as deep rock alongside deepslate.
        boolean deep = rock.is(Blocks.DEEPSLATE) || rock.is(Blocks.TUFF);
        // Ores without a twin in the maps, such as nether ores, are placed unchanged.
        Block twin = deep ? DEEP.getOrDefault(ore.getBlock(), null) : SHALLOW.getOrDefault(ore.getBlock(), null);
        return twin != null ? twin.defaultBlockState() : ore;
    }

    /**
     * Must stay above SHALLOW. Static fields initialise in textual order, and invert(DEEP) would
     * otherwise receive null.
     */
    private static final Map<Block, Block> DEEP = Map.of(
            Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE,
            Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE,
            Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE,
            Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE,
            Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE,
            Blocks.EMERALD_ORE, Blocks.DEEPSLATE_EMERALD_ORE,
            Blocks.LAPIS_ORE, Blocks.DEEPSLATE_LAPIS_ORE,
            Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE);
    /**
     * Maps each deepslate ore back to its stone ore.
     */
    private static final Map<Block, Block> SHALLOW = invert(DEEP);

    private static Map<Block, Block> invert(Map<Block, Block> map) {
        Map<Block, Block> inverse = new HashMap<>();
        map.forEach((k, v) -> inverse.put(v, k));
        return inverse;
    }

    /**
     * Weathers the top 25 blocks of every column, then with a 1-in-7 chance places one small ruin
     * near the middle of the chunk, unless the ground there is fluid or leaves.
     */
    private static void ruin(CoWorldLevel level, LevelChunk chunk, RandomSource random) {
        int minX = chunk.getPos().getMinBlockX(), minZ = chunk.getPos().getMinBlockZ();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int top = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                // 25 layers from top down, stopped at the bottom of the world. A top of 70 covers
                // y 70 to 46.
                for (int y = top; y >= Math.max(level.getMinBuildHeight(), top - 24); y--) {
                    pos.set(minX + x, y, minZ + z);
                    BlockState state = chunk.getBlockState(pos);
                    // Only the top layer counts as surface, so grass below it is never turned to
                    // dirt.
                    BlockState weathered = weather(state, random, y == top);
                    // weather() returns the same object when nothing changes, so an identity test
                    // is enough to skip the write.
                    if (weathered != state) level.setBlock(pos, weathered, FLAGS);
                }
            }
        }
        if (random.nextInt(7) != 0) return;
        // The centre lies 3..12 blocks into the chunk. A house (half-width at most 3) and the well
        // stay inside it. The tower's loose blocks reach 4 out and can land in a neighbour chunk.
        int x = minX + 3 + random.nextInt(10), z = minZ + 3 + random.nextInt(10);
        // x & 15 is the column inside the chunk; the result is one above that column's height.
        int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x & 15, z & 15) + 1;
        BlockState ground = level.getBlockState(new BlockPos(x, y - 1, z));
        if (!ground.getFluidState().isEmpty() || ground.is(BlockTags.LEAVES)) return;
        // House, tower and well each come up one time in three.
        switch (random.nextInt(3)) {
            case 0 -> ruinedHouse(level, new BlockPos(x, y, z), random);
            case 1 -> ruinedTower(level, new BlockPos(x, y, z), random);
            default -> ruinedWell(level, new BlockPos(x, y, z), random);
        }
    }

    /**
     * The weathered form of {@code state}: surface grass turns to coarse or rooted dirt, cobblestone and
     * stone bricks crack, moss over or vanish, grass, wood, glass and lights may disappear, paths and
     * farmland decay. Anything else is returned unchanged.
     */
    private static BlockState weather(BlockState state, RandomSource random, boolean surface) {
        float roll = random.nextFloat();
        if (state.is(Blocks.GRASS_BLOCK) && surface) {
            return roll < 0.18F ? Blocks.COARSE_DIRT.defaultBlockState()
                    : roll < 0.24F ? Blocks.ROOTED_DIRT.defaultBlockState() : state;
        }
        if (state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS)) {
            return roll < 0.35F ? Blocks.AIR.defaultBlockState() : state;
        }
        if (state.is(Blocks.COBBLESTONE)) {
            return roll < 0.45F ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                    : roll < 0.6F ? Blocks.AIR.defaultBlockState() : state;
        }
        if (state.is(Blocks.STONE_BRICKS)) {
            return roll < 0.35F ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                    : roll < 0.6F ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                    : roll < 0.7F ? Blocks.AIR.defaultBlockState() : state;
        }
        if (state.is(BlockTags.PLANKS) || state.is(BlockTags.WOODEN_STAIRS) || state.is(BlockTags.WOODEN_SLABS)) {
            return roll < 0.3F ? Blocks.AIR.defaultBlockState() : state;
        }
        if (state.is(Tags.Blocks.GLASS_PANES) || state.is(Tags.Blocks.GLASS_BLOCKS)
                || state.is(Blocks.TORCH) || state.is(Blocks.WALL_TORCH) || state.is(Blocks.LANTERN)) {
            return roll < 0.75F ? Blocks.AIR.defaultBlockState() : state;
        }
        if (state.is(Blocks.DIRT_PATH)) {
            return roll < 0.5F ? Blocks.COARSE_DIRT.defaultBlockState()
                    : roll < 0.7F ? Blocks.GRAVEL.defaultBlockState() : state;
        }
        if (state.is(Blocks.FARMLAND)) return Blocks.COARSE_DIRT.defaultBlockState();
        return state;
    }

    /** A random block of mossy or plain cobblestone, or cracked or mossy stone bricks, for ruin walls. */
    private static BlockState wall(RandomSource random) {
        float roll = random.nextFloat();
        return (roll < 0.35F ? Blocks.MOSSY_COBBLESTONE
                : roll < 0.6F ? Blocks.COBBLESTONE
                : roll < 0.8F ? Blocks.CRACKED_STONE_BRICKS
                : Blocks.MOSSY_STONE_BRICKS).defaultBlockState();
    }

    /**
     * A small rectangular house without a roof: a cobblestone and gravel floor, walls of uneven height
     * along the edges, and inside either a cobweb or, one time in three, a chest with supply loot.
     */
    private static void ruinedHouse(CoWorldLevel level, BlockPos origin, RandomSource random) {
        // Width and depth are 5..7. Integer halving centres them: width 5 starts two blocks left
        // of the origin.
        int w = 5 + random.nextInt(3), d = 5 + random.nextInt(3);
        int ox = origin.getX() - w / 2, oz = origin.getZ() - d / 2;
        for (int x = 0; x < w; x++) {
            for (int z = 0; z < d; z++) {
                boolean edge = x == 0 || z == 0 || x == w - 1 || z == d - 1;
                int ground = groundAt(level, ox + x, oz + z, origin.getY());
                // Floor follows the ground height of each column.
                level.setBlock(new BlockPos(ox + x, ground - 1, oz + z),
                        random.nextInt(4) == 0 ? Blocks.GRAVEL.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState(),
                        FLAGS);
                if (!edge) continue;
                // Walls drop toward the far corner. At (0,0) they are 3 or 4 high, and at (6,6) 0.
                int wallHeight = Math.max(0, 4 - (x + z) / 3 - random.nextInt(2));
                for (int y = 0; y < wallHeight; y++) level.setBlock(new BlockPos(ox + x, ground + y, oz + z), wall(random), FLAGS);
            }
        }
        // Both bounds are at least 3, so nextInt never gets a zero bound.
        int rx = ox + 1 + random.nextInt(w - 2), rz = oz + 1 + random.nextInt(d - 2);
        BlockPos rubble = new BlockPos(rx, groundAt(level, rx, rz, origin.getY()), rz);
        if (random.nextInt(3) == 0) {
            level.setBlock(rubble, Blocks.CHEST.defaultBlockState(), FLAGS);
            // The chest's block entity exists only after setBlock, hence the type check before
            // filling.
            if (level.getBlockEntity(rubble) instanceof ChestBlockEntity chest)
                EventLoot.fill(level, chest, EventLoot.Tier.SUPPLY, random);
        } else {
            level.setBlock(rubble, Blocks.COBWEB.defaultBlockState(), FLAGS);
        }
    }

    /** A broken round tower wall of uneven height, with a few loose wall blocks scattered around it. */
    private static void ruinedTower(CoWorldLevel level, BlockPos origin, RandomSource random) {
        int height = 4 + random.nextInt(8);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int r2 = dx * dx + dz * dz;
                // Keeps a ring. (1,1) has r2 2 and stays hollow, (2,0) has 4 and is wall, (2,2)
                // has 8 and is left out.
                if (r2 < 3 || r2 > 6) continue;
                int ground = groundAt(level, origin.getX() + dx, origin.getZ() + dz, origin.getY());
                // Randomly shortened, and lower toward positive x.
                int top = height - random.nextInt(Math.max(1, height / 2)) - (dx + 2) / 2;
                // Starts one below the ground so the wall sits in the surface block.
                for (int y = -1; y < top; y++) {
                    level.setBlock(new BlockPos(origin.getX() + dx, ground + y, origin.getZ() + dz), wall(random), FLAGS);
                }
            }
        }
        for (int i = 0; i < 6; i++) {
            int x = origin.getX() + random.nextInt(9) - 4, z = origin.getZ() + random.nextInt(9) - 4;
            level.setBlock(new BlockPos(x, groundAt(level, x, z, origin.getY()), z), wall(random), FLAGS);
        }
    }

    /** A 3x3 well: a six-block shaft with water in its lowest two blocks, walled, with a partly broken rim. */
    private static void ruinedWell(CoWorldLevel level, BlockPos origin, RandomSource random) {
        int ground = groundAt(level, origin.getX(), origin.getZ(), origin.getY());
        // The shaft reaches down to ground - 6, so this keeps its lowest block above the world
        // floor.
        if (ground - 7 <= level.getMinBuildHeight()) return;  // too close to the bottom of the world
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos column = new BlockPos(origin.getX() + dx, ground, origin.getZ() + dz);
                if (dx == 0 && dz == 0) {
                    // Six blocks down; only y -5 and -6 get water, the rest is cleared to air.
                    for (int y = -1; y >= -6; y--) level.setBlock(column.above(y),
                            y < -4 ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(), FLAGS);
                } else {
                    for (int y = -6; y < 0; y++) level.setBlock(column.above(y), wall(random), FLAGS);
                    // The rim block at ground level is placed in two of three outer columns,
                    // leaving gaps.
                    if (random.nextInt(3) != 0) level.setBlock(column, wall(random), FLAGS);
                }
            }
        }
    }

    /** The surface y at {@code (x, z)}, or {@code fallback} when that chunk isn't loaded yet. */
    private static int groundAt(CoWorldLevel level, int x, int z, int fallback) {
        // getChunkNow does not load chunks. An absent neighbour uses the fallback instead of being
        // asked for its height.
        if (level.getChunkSource().getChunkNow(x >> 4, z >> 4) == null) return fallback;
        return level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
    }
}
